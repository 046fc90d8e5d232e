package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.xml.XMLDataReader;
import com.elrorio.util.serialization.xml.XMLDataWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The data the store of per-domain data keeps for one domain, as an XML file.
 */
class DomainDataFile {

    private final File file;

    DomainDataFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public void write(Object data) throws IOException {
        OutputStream output = new FileOutputStream(file);
        try {
            new XMLDataWriter<Object>().write(data, output);
        } finally {
            IOTools.close(output);
        }
    }

    /** @return the data, or null where there is none (or it cannot be read) */
    public Object read() {
        if (!file.isFile() || file.length() == 0) {
            return null;
        }
        InputStream input = null;
        try {
            input = new FileInputStream(file);
            return new XMLDataReader<Object>().read(input);
        } catch (IOException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, file.getPath(), e);
            return null;
        } finally {
            IOTools.close(input);
        }
    }

    /** Empties the file, the data having been taken. */
    public void clear() {
        try {
            new FileOutputStream(file).close();
        } catch (IOException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, file.getPath(), e);
        }
    }

    public void delete() throws IOException {
        if (file.exists() && !file.delete()) {
            throw new IOException(file.getPath());
        }
    }

    @Override
    public String toString() {
        return file.getPath();
    }
}
