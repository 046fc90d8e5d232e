package com.elrorio.util.buffers;

import java.io.IOException;

/**
 * A buffer of bytes written at a write index and read back from a read index
 * (in memory, or in a temporary file for large contents).
 */
public interface Buffer {

    /** @return the next byte, -1 where everything written was read */
    int read() throws IOException;

    int read(byte[] data) throws IOException;

    int read(byte[] data, int offset, int length) throws IOException;

    /** @return the number of bytes written and not read yet */
    long available();

    long getReadIndex();

    void setReadIndex(long index);

    void write(int b) throws IOException;

    void write(byte[] data) throws IOException;

    void write(byte[] data, int offset, int length) throws IOException;

    long getWriteIndex();

    /** Discards the content: writing starts again at the beginning. */
    void resetWrite();

    /** Frees the buffer's resources. */
    void close();
}
