package com.elrorio.inet.mft.datastore;

/**
 * A data store kept in files, in a directory.
 */
public interface FileDatastore {
    String getDirectory();
}
