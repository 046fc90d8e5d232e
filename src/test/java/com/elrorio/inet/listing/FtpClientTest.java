package com.elrorio.inet.listing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Enumeration;

import org.junit.jupiter.api.Test;

/**
 * The FTP client's listings. Its connection stops earlier (TransferManagerTest: the socket reads a
 * system property by a hidden name), so the listing parser it rests on is shown on the text a
 * server sends.
 */
class FtpClientTest {

    /** A Unix listing line is read into its fields by the legacy parser. */
    @Test
    void unixListingLineIsParsed() throws Exception {
        Enumeration entries = new LegacyListingParser().parseEntries(new BufferedReader(new StringReader(
            "-rw-r--r--   1 alice staff      123 Mar 05  2020 a.txt\n")));

        FileEntry2 entry = (FileEntry2) entries.nextElement();
        assertEquals("a.txt", entry.getFilename());
        assertEquals("123", entry.getSize());
        assertEquals("alice", entry.getOwner());
        assertEquals("-rw-r--r--", entry.getPermissions());
        assertEquals("Mar 05", entry.getDate());
        assertFalse(entries.hasMoreElements());
    }

    /** Lines of seven or eight fields (no file name) are skipped; the listing's other lines are read. */
    @Test
    void shortListingLinesAreSkipped() throws Exception {
        Enumeration entries = new LegacyListingParser().parseEntries(new BufferedReader(new StringReader(
            "-rw-r--r--   1 alice staff      123 Mar 05  2020\n"
            + "drwxr-xr-x   2 alice staff     4096 Mar 05\n"
            + "-rw-r--r--   1 alice staff      456 Mar 06  2020 b.txt\n")));

        assertEquals("b.txt", ((FileEntry2) entries.nextElement()).getFilename());
        assertFalse(entries.hasMoreElements());
    }

    /** In a listing of date, time, size and name, a blank or short line is skipped. */
    @Test
    void shortDigitListingLinesAreSkipped() throws Exception {
        Enumeration entries = new MultiFormatEntryParser().parseEntries(new BufferedReader(new StringReader(
            "03-05-20  10:00AM  123 a.txt\n"
            + "\n"
            + "03-05-20  10:01AM\n"
            + "03-06-20  11:00AM  456 b.txt\n")));

        assertEquals("a.txt", ((FileEntry2) entries.nextElement()).getFilename());
        assertEquals("b.txt", ((FileEntry2) entries.nextElement()).getFilename());
        assertFalse(entries.hasMoreElements());
    }
}
