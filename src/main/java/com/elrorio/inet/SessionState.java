package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.HashMap;
import java.util.Map;

import com.elrorio.inet.util.connection.Connection;

/**
 * A channel of an SSH connection: its local and remote numbers, window and packet sizes, the
 * attributes its handlers keep, and the connection its protocol session runs over: what the peer
 * sends on the channel is read from its input stream, what is written to its output stream is sent
 * on the channel.
 */
public class SessionState implements Connection {
    private static final Object CHANNELS = new Object();

    private final Session session;
    private final long localId;
    private final long remoteId;
    private final long timeout;
    private final long maxPacket;
    private final long interval;
    private final long window;
    private final Map<String, Object> values = new HashMap<>();
    private final PipedOutputStream received = new PipedOutputStream();
    private final PipedInputStream input;
    private volatile boolean closed;
    private long soTimeout;

    public SessionState(Session session, long localId, long remoteId, long timeout, long maxPacket, long interval,
                        long window, boolean closed) {
        this.session = session;
        this.localId = localId;
        this.remoteId = remoteId;
        this.timeout = timeout;
        this.maxPacket = maxPacket;
        this.interval = interval;
        this.window = window;
        this.closed = closed;
        try {
            this.input = new PipedInputStream(received, (int) Math.max(1024, Math.min(window, 1 << 20)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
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

    /** The window the peer granted. */
    public long getEndPosition() {
        return window;
    }

    /** The largest packet the peer takes. */
    public long getSize() {
        return maxPacket;
    }

    /** Data the peer sent on the channel. */
    public void receive(byte[] data, int offset, int length) throws IOException {
        received.write(data, offset, length);
    }

    public void destroy() {
        synchronized (SessionState.class) {
            channels(session).remove(localId);
        }
        close();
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
        return new OutputStream() {
            public void write(int b) throws IOException {
                write(new byte[] {(byte) b}, 0, 1);
            }

            public void write(byte[] data, int offset, int length) throws IOException {
                if (closed) throw new IOException(String.valueOf(localId));
                while (length > 0) {
                    int n = (int) Math.min(length, maxPacket > 0 ? maxPacket : length);
                    byte[] chunk = new byte[n];
                    System.arraycopy(data, offset, chunk, 0, n);
                    new DataBlockCommand(session, remoteId, chunk).send();
                    offset += n;
                    length -= n;
                }
            }
        };
    }

    public boolean isProtected() {
        return session.getConnection().isProtected();
    }

    public void close() {
        closed = true;
        try {
            received.close();
        } catch (IOException ignored) {
        }
    }

    public boolean isClosed() {
        return closed;
    }
}
