package com.elrorio.inet;

import com.elrorio.inet.expect.ConnectionListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A channel of an SSH client connection (RFC 4254, 5): the data the server sends on it is read from
 * its input stream (the window given back as it is read, see {@link CreditWindow}), what is written
 * to its output stream goes out within the server's window ({@link FlowControlOutputStream}).
 * The connection's {@link Transport} passes it what arrives for it.
 */
public abstract class Channel {
    private static final int CLOSE = 97;

    private final ChannelParameters channelParameters;
    private final Transport transport;
    private final ChannelInputStream inputStream;
    private final FlowControlOutputStream outputStream;
    private final List listeners = new ArrayList();
    private volatile boolean closed;

    public Channel(ChannelParameters channelParameters, Transport transport) {
        this.channelParameters = channelParameters;
        this.transport = transport;
        this.inputStream = new ChannelInputStream(new CreditWindow(this, channelParameters.getLocalWindow()));
        this.outputStream = new FlowControlOutputStream(this, channelParameters.getRemoteWindow(),
                channelParameters.getWriteBufferSize());
        transport.addChannel(this);
    }

    /** @return the server's number of the channel, which the messages for it name */
    public long getForeignId() {
        return channelParameters.getRemoteId();
    }

    /** @return the client's number of the channel */
    public long getLocalId() {
        return channelParameters.getLocalId();
    }

    /** Sends a message of the channel through the connection's transport. */
    public void sendRequest(ByteRecordBase message) throws IOException {
        transport.send(message);
    }

    public ChannelParameters getConfig() {
        return channelParameters;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    /** Tells the listener when the server closes the channel. */
    public void addListener(ConnectionListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        outputStream.close();
        inputStream.finish();
        transport.removeChannel(this);
        try {
            transport.send(new DataPacket(CLOSE, id(getForeignId())));
        } catch (IOException e) {
            // the connection is gone: so is the channel
        }
    }

    public boolean isClosed() {
        return closed;
    }

    // what the transport passes on

    void dataReceived(byte[] data) {
        inputStream.add(data);
    }

    void windowAdjusted(long bytes) {
        outputStream.addCredit(bytes);
    }

    void eofReceived() {
        inputStream.finish();
    }

    void closeReceived() {
        boolean wasOpen = !closed;
        close();
        if (wasOpen) {
            List copy;
            synchronized (listeners) {
                copy = new ArrayList(listeners);
            }
            for (int i = 0; i < copy.size(); i++) {
                ((ConnectionListener) copy.get(i)).channelClosed();
            }
        }
    }

    static byte[] id(long channel) {
        return new byte[] {(byte) (channel >>> 24), (byte) (channel >>> 16), (byte) (channel >>> 8), (byte) channel};
    }

    /** The data received on the channel, read in order; reading gives the window back. */
    private static final class ChannelInputStream extends InputStream {
        private final LinkedList chunks = new LinkedList();
        private final CreditWindow window;
        private byte[] current;
        private int position;
        private boolean finished;

        ChannelInputStream(CreditWindow window) {
            this.window = window;
        }

        synchronized void add(byte[] data) {
            if (!finished) {
                chunks.add(data);
                notifyAll();
            }
        }

        synchronized void finish() {
            finished = true;
            notifyAll();
        }

        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
        }

        public int read(byte[] b, int off, int len) throws IOException {
            int count;
            synchronized (this) {
                while ((current == null || position == current.length) && chunks.isEmpty() && !finished) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        throw new IOException(e.getMessage());
                    }
                }
                if (current == null || position == current.length) {
                    if (chunks.isEmpty()) {
                        return -1;
                    }
                    current = (byte[]) chunks.removeFirst();
                    position = 0;
                }
                count = Math.min(len, current.length - position);
                System.arraycopy(current, position, b, off, count);
                position += count;
            }
            window.consume(count);
            return count;
        }

        public synchronized int available() {
            int count = current == null ? 0 : current.length - position;
            for (int i = 0; i < chunks.size(); i++) {
                count += ((byte[]) chunks.get(i)).length;
            }
            return count;
        }

        public void close() {
            finish();
        }
    }
}
