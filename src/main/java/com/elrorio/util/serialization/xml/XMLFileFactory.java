package com.elrorio.util.serialization.xml;

import com.elrorio.util.Assert;
import com.elrorio.util.serialization.ComponentCodec;
import com.elrorio.util.serialization.ComponentFile;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.serialization.DataSourceFactory;

/**
 * Creates files that keep their value as XML ({@link XMLDataWriter}, {@link XMLDataReader}) in
 * the sources of a {@link DataSourceFactory}.
 */
public class XMLFileFactory<T> implements DataFileFactory<T> {

    private final DataSourceFactory<String> sourceFactory;

    public XMLFileFactory(DataSourceFactory<String> sourceFactory) {
        Assert.notNull(sourceFactory);
        this.sourceFactory = sourceFactory;
    }

    public DataFile<T> create(String name) throws DataFileFactory.CreationException {
        try {
            return new ComponentFile<T>(sourceFactory.create(name),
                    new ComponentCodec<T>(new XMLDataReader<T>(), new XMLDataWriter<T>()));
        } catch (Exception e) {
            throw new DataFileFactory.CreationException(e);
        }
    }

}
