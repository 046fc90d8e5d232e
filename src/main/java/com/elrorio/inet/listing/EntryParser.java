package com.elrorio.inet.listing;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;

/**
 * Reads the lines of a directory listing in one server's format into {@link FileEntry2}s.
 */
public interface EntryParser {

    /**
     * @return the entries of the listing, as {@link FileEntry2}s
     */
    Enumeration parseEntries(BufferedReader reader) throws IOException;

    /**
     * @return the time an entry was modified, from its date and time fields
     */
    Date parseDate(FileEntry2 entry) throws ParseException;

    Date parseDate(String date) throws ParseException;
}
