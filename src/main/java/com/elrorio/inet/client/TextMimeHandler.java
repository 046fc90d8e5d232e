package com.elrorio.inet.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Transfers files as text: lines reach the server ended by the client's line terminator (a
 * line feed unless set), and reach the local side ended the way this platform ends them.
 */
class TextMimeHandler extends TransferMode {

    static final int MODE = 1;

    private static final byte CR = '\r';
    private static final byte LF = '\n';

    TextMimeHandler(RemoteFileClient client) {
        super(client, MODE);
    }

    protected long copy(InputStream in, OutputStream out, byte[] buffer, boolean upload) throws IOException {
        byte[] newline = (upload ? client.getLineTerminator() : System.lineSeparator()).getBytes();
        long total = 0;
        boolean afterCr = false;
        int read;
        while (!client.isCancelled() && (read = in.read(buffer)) > -1) {
            for (int i = 0; i < read; i++) {
                byte b = buffer[i];
                if (b == CR) {
                    out.write(newline);
                } else if (b == LF) {
                    if (!afterCr) {
                        out.write(newline);
                    }
                } else {
                    out.write(b);
                }
                afterCr = b == CR;
            }
            total += read;
        }
        out.flush();
        return total;
    }
}
