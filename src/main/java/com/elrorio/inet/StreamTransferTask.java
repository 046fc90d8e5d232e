/*
 * Runs one transfer between a caller's stream and a Connection on its own daemon thread, leaving
 * the copying to a Responder. Each start method stores exactly one of input or output, sets the
 * listener, saves the session connection's timeout and then starts the thread. execute then either
 * sends input into the connection or writes connection data into output. The task binds to
 * SessionEvent on the session at construction. A matching event, or a cancel call, closes the
 * connection and both streams and unbinds. onDone restores the timeout and closes the streams; it
 * closes the connection only when the Responder reports isResumable. Errors reach the listener
 * through onError.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Responder;
import com.elrorio.inet.protocol.TransferListener;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.SSLSocketConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.task.AbstractTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StreamTransferTask extends AbstractTask implements TransferTask {

    /**
     * Session attribute key under which saveTimeout stores the old timeout for restoreTimeout.
     */
    private final static String TIMEOUT_ATTRIBUTE = decode(toKeyChars(""));

    private final Session session;
    private final Connection connection;
    private final Responder transfer;
    /**
     * After a start call only one of input and output is non-null, and execute picks the direction
     * by which one is set.
     */
    private InputStream input;
    private OutputStream output;
    private TransferListener listener;
    private final Logger logger;

    private static final String[] strings;

    static {
        String[] values = new String[2];
        values[0] = decode(
                toKeyChars("")
        );
        values[1] = decode(
                toKeyChars("")
        );
        strings = values;
    }

    public StreamTransferTask(Session session, Connection connection, Responder transfer) {
        Assert.notNull(session);
        this.session = session;
        Assert.notNull(connection);
        this.connection = connection;
        Assert.notNull(transfer);
        this.transfer = transfer;
        // Binding here means session events can cancel the task even before start is called.
        this.session.bind(SessionEvent.class, this);
        this.logger = Logger.getLogger(strings[0]);
    }

    /**
     * Sending direction: data read from input is written to the connection's output stream.
     */
    public void start(InputStream input, TransferListener listener) {
        Assert.notNull(input);
        this.input = input;
        this.output = null;
        Assert.notNull(listener);
        this.listener = listener;

        // The timeout is saved and set to zero before the thread starts, so restoreTimeout in
        // onDone has a value to put back.
        this.saveTimeout();

        Thread thread = new Thread(this);
        // A daemon thread, so a transfer still running does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Receiving direction: data from the connection's input stream is written to output.
     */
    public void start(OutputStream output, TransferListener listener) {
        this.input = null;
        Assert.notNull(output);
        this.output = output;
        Assert.notNull(listener);
        this.listener = listener;

        this.saveTimeout();

        Thread thread = new Thread(this);
        thread.setDaemon(true);
        thread.start();
    }

    public boolean isSecure() {
        return connection instanceof SSLSocketConnection;
    }

    /**
     * Reports transfer.isResumable, which also decides in onDone whether the connection is closed.
     */
    public boolean isTransferring() {
        return transfer.isResumable();
    }

    public boolean isConnectionClosed() {
        return connection.isClosed();
    }

    @Override
    public boolean isCanceled() {
        return canceled.isTrue();
    }

    @Override
    public void cancel() {
        super.cancel();
        // Closing the connection and both streams from the calling thread stops any copy the task
        // thread is making through them.
        connection.close();
        IOTools.close(input);
        IOTools.close(output);
        session.unbind(SessionEvent.class, this);
    }

    public void handle(SessionEvent e) {
        // Events for other sessions are ignored; the check compares identity, not equals.
        if (session != e.getSession())
            return;
        cancel();
    }

    @Override
    protected void execute() throws Exception {
        // If neither stream was set, execute does nothing.
        if (input != null) {
            transfer.transfer(input, connection.getOutputStream(), listener);
        } else if (output != null) {
            transfer.transferInverse(connection.getInputStream(), output, listener);
        }
    }

    @Override
    protected void onError(Throwable t) {
        // Any failure is reported to the listener as a completed transfer, with 0L and the
        // throwable.
        listener.transferCompleted(transfer, 0L, t);
    }

    @Override
    protected void onDone() {
        super.onDone();
        // The saved timeout is put back before the streams are closed.
        restoreTimeout();
        // When this is false, the connection stays open and the SessionEvent binding remains.
        if (transfer.isResumable()) {
            connection.close();
            session.unbind(SessionEvent.class, this);
        }
        IOTools.close(input);
        IOTools.close(output);
    }

    /**
     * A zero timeout leaves nothing saved. Otherwise the value goes into the session attribute and
     * the connection timeout is set to 0. Any failure is only logged, and only while the session
     * is open, so it never reaches start.
     */
    private void saveTimeout() {
        try {
            long timeout = session.getConnection().getTimeout();
            if (timeout == 0) {
                return;
            }

            session.setAttribute(TIMEOUT_ATTRIBUTE, new Long(timeout));
            session.getConnection().setTimeout(0L);
        } catch (Throwable t) {
            if (!session.isClosed()) {
                String msg = strings[1];
                logger.log(Level.WARNING, msg, t);
            }
        }
    }

    private void restoreTimeout() {
        try {
            // The attribute is removed even when it is absent or not positive, so a later
            // saveTimeout starts from nothing. A non-Long attribute throws ClassCastException,
            // which the catch below handles.
            Long timeout = (Long) session.getAttribute(TIMEOUT_ATTRIBUTE);
            session.removeAttribute(TIMEOUT_ATTRIBUTE);

            if (timeout != null && timeout > 0) {
                session.getConnection().setTimeout(timeout);
            }
        } catch (Throwable t) {
            if (!session.isClosed()) {
                String msg = strings[1];
                logger.log(Level.WARNING, msg, t);
            }
        }
    }

    /**
     * Only a one-char input is flipped with 0x5E; other lengths pass unchanged.
     */
    private static char[] toKeyChars(String keyChars) {
        char[] chars = keyChars.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ (char)0x5E);
        }

        return chars;
    }

    // XORs every char with a key that cycles over five values
    private static String decode(char[] chars) {
        // i % 5 picks the key, so positions 0, 5 and 10 share one key. The result is interned.
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
