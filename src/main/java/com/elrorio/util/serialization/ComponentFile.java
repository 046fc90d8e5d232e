package com.elrorio.util.serialization;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * {@link DataFile} whose value a {@link DataCodec} keeps in a {@link DataSource}.
 */
public class ComponentFile<T> implements DataSourceFile<T> {

    private final DataSource source;
    private final DataCodec<T> codec;

    public ComponentFile(DataSource source, DataCodec<T> codec) {
        Assert.notNull(source);
        this.source = source;
        Assert.notNull(codec);
        this.codec = codec;
    }

    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    public void write(T data) throws IOException {
        OutputStream stream = source.getOutputStream();
        try {
            codec.write(data, stream);
        } catch (IOException | RuntimeException e) {
            IOTools.close(stream);
            throw e;
        }
        // closing commits a transacted source: its failure is the write's
        stream.close();
    }

    public T read() throws IOException {
        InputStream stream = source.getInputStream();
        try {
            return codec.read(stream);
        } finally {
            IOTools.close(stream);
        }
    }

    public DataSourceFile<T> copy(DataSource source) {
        return new ComponentFile<T>(source, codec);
    }

}
