package com.elrorio.util.serialization;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * {@link DataSource} kept in a file of the file system.
 */
public class FileSource implements DataSource {

    public static int flowFlag;

    private final File file;

    public FileSource(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public FileSource(String path) {
        this(new File(path));
    }

    /**
     * Returns {@code true} when the file exists and may be written, or does not exist and its
     * directory may be written.
     */
    public boolean writeAllowed() {
        if (file.exists()) {
            return file.isFile() && file.canWrite();
        }
        File parent = file.getAbsoluteFile().getParentFile();
        return parent == null || (parent.isDirectory() && parent.canWrite());
    }

    /**
     * Returns {@code true} when the file exists and may be read.
     */
    public boolean readAllowed() {
        return file.isFile() && file.canRead();
    }

    public InputStream getInputStream() throws IOException {
        return new FileInputStream(file);
    }

    public OutputStream getOutputStream() throws IOException {
        return new FileOutputStream(file);
    }

    public File getFile() {
        return file;
    }

    @Override
    public String toString() {
        return file.getPath();
    }

}
