package com.elrorio.util.serialization;

import java.io.IOException;

/**
 * Creates the {@link DataSource} that stands for a key (a file name...).
 */
public interface DataSourceFactory<K> {

    DataSource create(K key) throws IOException;

    /**
     * Releases what the factory holds.
     */
    void dispose();

}
