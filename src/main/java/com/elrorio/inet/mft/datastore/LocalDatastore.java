package com.elrorio.inet.mft.datastore;

/**
 * A data store kept on the server's own disks.
 */
public interface LocalDatastore {
}
