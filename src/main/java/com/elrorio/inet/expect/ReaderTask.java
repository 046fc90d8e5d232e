package com.elrorio.inet.expect;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads what the remote shell writes and hands it, as text, to the listeners of the
 * {@link ConnectionSession}; ends with the stream.
 */
class ReaderTask implements Runnable {

    private final ConnectionSession session;
    private final InputStream input;

    ReaderTask(ConnectionSession session, InputStream input) {
        this.session = session;
        this.input = input;
    }

    public void run() {
        byte[] buffer = new byte[4096];
        try {
            int read;
            while ((read = input.read(buffer)) > -1) {
                if (read > 0) {
                    session.fireMessage(new String(buffer, 0, read));
                }
            }
        } catch (IOException e) {
            session.logFine(e.getMessage());
        }
    }
}
