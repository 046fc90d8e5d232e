package com.elrorio.inet.ftp2;

import com.elrorio.inet.client.ProtocolException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a {@link Data2} file: from its start, which empties it, or from an offset on, which
 * keeps what lies before.
 */
public class Data2OutputStream extends OutputStream {

    private final RandomAccessData data;

    public Data2OutputStream(Data2 file) throws IOException {
        this(file, 0);
    }

    public Data2OutputStream(Data2 file, long offset) throws IOException {
        try {
            data = file.openStream(
                StreamMode.WRITE,
                offset > 0 ? StreamOptions.OPEN_OR_CREATE : StreamOptions.CREATE_OR_TRUNCATE);
        } catch (ProtocolException e) {
            throw new IOException(e.getMessage(), e);
        }
        data.setPosition(offset > 0 ? offset : 0);
    }

    public void write(int b) throws IOException {
        data.write(b);
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        data.write(buffer, offset, length);
    }

    public void close() throws IOException {
        data.close();
    }
}
