package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.keystore.PublicKeyMapAssembler;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This file holds a {@link PublicKeyMap}
 */
public class PublicKeyMapFile implements DataSourceFile<PublicKeyMap> {

    private final DataSource source;

    public PublicKeyMapFile(DataSource source) {
        Assert.notNull(source);
        this.source = source;
    }

    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    public void write(PublicKeyMap data) throws IOException {
        OutputStream out = source.getOutputStream();
        try {
            PublicKeyMapAssembler.write(data, out);
        } finally {
            IOTools.close(out);
        }
    }

    public PublicKeyMap read() throws IOException {
        InputStream in = source.getInputStream();
        try {
            return PublicKeyMapAssembler.read(in);
        } finally {
            IOTools.close(in);
        }
    }

    public DataSourceFile<PublicKeyMap> copy(DataSource source) {
        return new PublicKeyMapFile(source);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '{' + source + '}';
    }

}
