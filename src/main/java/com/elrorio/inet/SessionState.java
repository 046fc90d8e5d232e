package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import com.elrorio.inet.util.connection.Connection;

/**
 * A channel of an SSH connection (RFC 4254, 5): its local and remote numbers, the window and packet
 * size each side grants, the attributes its handlers keep, and the connection its protocol session
 * runs over: what the peer sends on the channel is read from its input stream (the window given
 * back as it is read), what is written to its output stream is sent on the channel within the
 * peer's window (see {@link ConnectionService}).
 */
public class SessionState implements Connection {
    private static final Object CHANNELS = new Object();

    private final Session session;
    private final long localId;
    private final long remoteId;
    private final long localWindow;
    private final long remoteMaxPacket;
    private final long localMaxPacket;
    private final Map<String, Object> values = new HashMap<>();
    private final Input input = new Input();
    private final Output output = new Output();
    private long remoteWindow;
    private boolean finished;
    private volatile boolean closed;
    private long soTimeout;

    public SessionState(Session session, long localId, long remoteId, long localWindow, long remoteMaxPacket,
                        long localMaxPacket, long remoteWindow, boolean closed) {
        this.session = session;
        this.localId = localId;
        this.remoteId = remoteId;
        this.localWindow = localWindow;
        this.remoteMaxPacket = remoteMaxPacket;
        this.localMaxPacket = localMaxPacket;
        this.remoteWindow = remoteWindow;
        this.closed = closed;
    }

    /** The channels of an SSH connection, by local number. */
    static synchronized Map<Long, SessionState> channels(Session session) {
        @SuppressWarnings("unchecked")
        Map<Long, SessionState> channels = (Map<Long, SessionState>) session.getAttribute(CHANNELS);
        if (channels == null) {
            channels = new HashMap<>();
            session.setAttribute(CHANNELS, channels);
        }
        return channels;
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }

    /** The peer's number of the channel. */
    public long getPosition() {
        return remoteId;
    }

    /** The local number of the channel. */
    public long getOffset() {
        return localId;
    }

    /** The window this side grants the peer. */
    public long getEndPosition() {
        return localWindow;
    }

    /** The largest packet this side takes. */
    public long getSize() {
        return localMaxPacket;
    }

    /** Data the peer sent on the channel. */
    public void receive(byte[] data, int offset, int length) {
        input.add(data, offset, length);
    }

    /** The peer widens its window by so many bytes. */
    public synchronized void adjustWindow(long bytes) {
        remoteWindow += bytes;
        notifyAll();
    }

    /** The peer sends no more data: what it sent is read to the end. */
    public void finish() {
        synchronized (input) {
            finished = true;
            input.notifyAll();
        }
    }

    /** The peer closed the channel: it is closed on this side too (if it isn't yet) and forgotten. */
    public void closed() {
        close();
        destroy();
    }

    /** Forgets the channel, which is not (or no longer) open: nothing more is sent on it. */
    public void destroy() {
        synchronized (SessionState.class) {
            channels(session).remove(localId);
        }
        synchronized (this) {
            closed = true;
            notifyAll();
        }
        finish();
    }

    public String getRemoteAddress() {
        return session.getConnection().getRemoteAddress();
    }

    public int getRemotePort() {
        return session.getConnection().getRemotePort();
    }

    public String getLocalAddress() {
        return session.getConnection().getLocalAddress();
    }

    public int getLocalPort() {
        return session.getConnection().getLocalPort();
    }

    public long getTimeout() {
        return soTimeout;
    }

    public void setTimeout(long timeout) {
        this.soTimeout = timeout;
    }

    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    public boolean isProtected() {
        return session.getConnection().isProtected();
    }

    /** Closes the channel: SSH_MSG_CHANNEL_CLOSE goes to the peer, once. */
    public void close() {
        synchronized (this) {
            if (closed) return;
            closed = true;
            notifyAll();
        }
        finish();
        new LongValueMessage(session, remoteId).send();
    }

    public boolean isClosed() {
        return closed || session.isClosed();
    }

    /** What the peer sent, read in order; every half window read is given back to the peer. */
    private final class Input extends InputStream {
        private byte[] buffer = new byte[1024];
        private int start;
        private int end;
        private long consumed;

        synchronized void add(byte[] data, int offset, int length) {
            if (finished) return;
            if (end + length > buffer.length) {
                byte[] grown = new byte[Math.max(buffer.length, 2 * (end - start + length))];
                System.arraycopy(buffer, start, grown, 0, end - start);
                end -= start;
                start = 0;
                buffer = grown;
            }
            System.arraycopy(data, offset, buffer, end, length);
            end += length;
            notifyAll();
        }

        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
        }

        public int read(byte[] b, int off, int len) throws IOException {
            int count;
            long adjust = 0;
            synchronized (this) {
                while (start == end && !finished) {
                    if (session.isClosed()) return -1;
                    try {
                        wait(1000);
                    } catch (InterruptedException e) {
                        throw new InterruptedIOException(e.getMessage());
                    }
                }
                if (start == end) return -1;
                count = Math.min(len, end - start);
                System.arraycopy(buffer, start, b, off, count);
                start += count;
                consumed += count;
                if (consumed >= localWindow / 2) {
                    adjust = consumed;
                    consumed = 0;
                }
            }
            if (adjust > 0 && !closed) new ConnectionService.WindowAdjust(session, remoteId, adjust).send();
            return count;
        }

        public synchronized int available() {
            return end - start;
        }
    }

    /** Data sent on the channel in packets no larger than the peer takes, within its window. */
    private final class Output extends OutputStream {
        public void write(int b) throws IOException {
            write(new byte[] {(byte) b}, 0, 1);
        }

        public void write(byte[] data, int offset, int length) throws IOException {
            while (length > 0) {
                int n;
                synchronized (SessionState.this) {
                    while (remoteWindow <= 0 && !isClosed()) {
                        try {
                            SessionState.this.wait(1000);
                        } catch (InterruptedException e) {
                            throw new InterruptedIOException(e.getMessage());
                        }
                    }
                    if (isClosed()) throw new IOException(String.valueOf(localId));
                    n = (int) Math.min(length, Math.min(remoteWindow, remoteMaxPacket));
                    remoteWindow -= n;
                }
                byte[] chunk = new byte[n];
                System.arraycopy(data, offset, chunk, 0, n);
                new DataBlockCommand(session, remoteId, chunk).send();
                offset += n;
                length -= n;
            }
        }
    }
}
