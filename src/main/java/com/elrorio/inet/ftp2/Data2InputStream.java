package com.elrorio.inet.ftp2;

import com.elrorio.inet.client.ProtocolException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a {@link Data2} file from an offset on.
 */
public class Data2InputStream extends InputStream {

    private final RandomAccessData data;

    public Data2InputStream(Data2 file, long offset) throws IOException {
        try {
            data = file.openStream(StreamMode.READ, StreamOptions.OPEN_EXISTING);
        } catch (ProtocolException e) {
            throw new IOException(e.getMessage(), e);
        }
        data.setPosition(offset);
    }

    public int read() throws IOException {
        return data.read();
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        return length == 0 ? 0 : data.read(buffer, offset, length);
    }

    public void close() throws IOException {
        data.close();
    }
}
