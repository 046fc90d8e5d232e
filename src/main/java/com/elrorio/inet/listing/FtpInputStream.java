package com.elrorio.inet.listing;

import java.io.FilterInputStream;
import java.io.IOException;

/**
 * Reads a file from the data connection of an FTP client; closing it ends the transfer.
 */
public class FtpInputStream extends FilterInputStream {

    private final FtpClient2 client;

    private final Connection2 connection;

    public FtpInputStream(FtpClient2 client, Connection2 connection) throws ProtocolException {
        super(connection.getInputStream());
        this.client = client;
        this.connection = connection;
    }

    @Override
    public void close() throws IOException {
        connection.close();
        try {
            client.readReply();
        } catch (ProtocolException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
