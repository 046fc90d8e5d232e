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
}
