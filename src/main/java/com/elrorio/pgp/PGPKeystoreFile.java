package com.elrorio.pgp;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;
import com.elrorio.util.serialization.xml.XMLDataReader;
import com.elrorio.util.serialization.xml.XMLDataWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This file holds a {@link PgpKeystore}, as an XML bean.
 */
public class PGPKeystoreFile implements DataSourceFile<PgpKeystore> {

    private final DataSource source;

    public PGPKeystoreFile(DataSource source) {
        Assert.notNull(source);
        this.source = source;
    }

    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    public void write(PgpKeystore data) throws IOException {
        OutputStream out = source.getOutputStream();
        try {
            new XMLDataWriter<PgpKeystore>().write(data, out);
        } finally {
            IOTools.close(out);
        }
    }

    public PgpKeystore read() throws IOException {
        InputStream in = source.getInputStream();
        try {
            return new XMLDataReader<PgpKeystore>().read(in);
        } finally {
            IOTools.close(in);
        }
    }

    public DataSourceFile<PgpKeystore> copy(DataSource source) {
        return new PGPKeystoreFile(source);
    }

    @Override
    public String toString() {
        return "PGPKeystoreFile{" + source + '}';
    }
}
