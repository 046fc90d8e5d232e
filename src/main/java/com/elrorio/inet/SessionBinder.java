package com.elrorio.inet;

/**
 * Keeps a command's reply after the reply of the session's running transfer: a command read while
 * a file moves over the data connection waits until the transfer is done.
 */
public class SessionBinder {

    // The attribute of the session's transfer, hidden like the other names.
    private static final String[] strings = {""};

    private final Session session;

    public SessionBinder(Session session) {
        this.session = session;
    }

    public void bind() {
        Object transfer = session.getAttribute(strings[0]);
        if (transfer instanceof StreamTransferTask) {
            ((StreamTransferTask) transfer).waitUntilDone();
        }
    }
}
