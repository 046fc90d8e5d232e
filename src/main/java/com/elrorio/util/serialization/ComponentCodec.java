package com.elrorio.util.serialization;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * {@link DataCodec} joined from a reader and a writer.
 */
public class ComponentCodec<T> implements DataCodec<T> {

    private final DataReader<T> reader;
    private final DataWriter<T> writer;

    public ComponentCodec(DataReader<T> reader, DataWriter<T> writer) {
        Assert.notNull(reader);
        this.reader = reader;
        Assert.notNull(writer);
        this.writer = writer;
    }

    public T read(InputStream stream) throws IOException {
        return reader.read(stream);
    }

    public DataWriter<T> write(T data, OutputStream stream) throws IOException {
        writer.write(data, stream);
        return this;
    }

}
