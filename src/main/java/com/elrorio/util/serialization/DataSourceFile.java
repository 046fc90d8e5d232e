package com.elrorio.util.serialization;

/**
 * {@link DataFile} kept in a {@link DataSource}.
 */
public interface DataSourceFile<T> extends DataFile<T> {

    /**
     * Returns the same kind of file kept in the given source.
     */
    DataSourceFile<T> copy(DataSource source);

}
