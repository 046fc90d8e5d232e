package com.elrorio.inet.ftp2;

/**
 * Chooses the files of a directory listing.
 */
public interface Filter2 {

    boolean accepts(Data2 file);
}
