package com.elrorio.util.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Place where the bytes of a {@link DataFile} are kept: a file, a resource, a memory buffer...
 */
public interface DataSource {

    /**
     * Returns {@code true} when the source may be written.
     */
    boolean writeAllowed();

    /**
     * Returns {@code true} when the source holds data that may be read.
     */
    boolean readAllowed();

    /**
     * Opens the source for reading; the caller closes the stream.
     */
    InputStream getInputStream() throws IOException;

    /**
     * Opens the source for writing; the data is stored when the stream is closed.
     */
    OutputStream getOutputStream() throws IOException;

}
