package com.elrorio.inet.listing;

import java.io.FilterOutputStream;
import java.io.IOException;

/**
 * Writes a file to the data connection of an FTP client; closing it ends the transfer.
 */
public class FtpOutputStream extends FilterOutputStream {

    private final FtpClient2 client;

    private final Connection2 connection;

    public FtpOutputStream(FtpClient2 client, Connection2 connection) throws ProtocolException {
        super(connection.getOutputStream());
        this.client = client;
        this.connection = connection;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        out.flush();
        connection.close();
        try {
            client.readReply();
        } catch (ProtocolException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
