package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The connection protocol of an SSH client (RFC 4254) over a signed-in {@link Connector2}: global
 * requests, channels opened by the client (and by the server, for the types registered), and the
 * messages of the open channels, read by {@link TransportHandler} in a thread of its own.
 */
public abstract class Transport {
    private static final int GLOBAL_REQUEST = 80;
    private static final int REQUEST_SUCCESS = 81;
    private static final int REQUEST_FAILURE = 82;
    private static final int CHANNEL_OPEN = 90;
    private static final int CHANNEL_OPEN_CONFIRMATION = 91;
    private static final int CHANNEL_OPEN_FAILURE = 92;
    private static final int CHANNEL_WINDOW_ADJUST = 93;
    private static final int CHANNEL_DATA = 94;
    private static final int CHANNEL_EXTENDED_DATA = 95;
    private static final int CHANNEL_EOF = 96;
    private static final int CHANNEL_CLOSE = 97;
    private static final int CHANNEL_REQUEST = 98;
    private static final int CHANNEL_FAILURE = 100;

    private final Connector2 connector;
    protected TransportHandler handler;
    protected final LogOptions options;
    private long lastChannel;
    private final Map channels = new HashMap();
    private final Map openReplies = new HashMap();
    private final Map registries = new HashMap();
    private final List globalReplies = new ArrayList();
    private volatile IOException failure;

    public Transport(Connector2 connector, LogOptions options) {
        Assert.notNull(connector);
        this.connector = connector;
        this.options = options;
        if (options != null) {
            options.setSettings(connector.getRemoteRecord());
        }
    }

    /**
     * Sends a global request; where a reply is wanted, waits for it.
     * @return the reply's data (a request success), or null where no reply is wanted
     * @throws IOException where the server refuses or the connection ends
     */
    public DataPacket request(String name, boolean wantReply, byte[] data) throws IOException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        BinaryIo.writeBytes(name.getBytes(StandardCharsets.US_ASCII), message);
        BooleanValue.writeValue(wantReply, message);
        message.write(data);
        synchronized (globalReplies) {
            send(new DataPacket(GLOBAL_REQUEST, message.toByteArray()));
            if (!wantReply) {
                return null;
            }
            while (globalReplies.isEmpty()) {
                checkOpen();
                waitOn(globalReplies);
            }
            DataPacket reply = (DataPacket) globalReplies.remove(0);
            if (reply.getTypeCode() != REQUEST_SUCCESS) {
                throw new IOException(name);
            }
            return reply;
        }
    }

    public synchronized long nextChannelId() {
        return lastChannel++;
    }

    /**
     * Asks the server to open a channel and waits for its answer.
     * @throws ChannelException where the server refuses
     */
    public ChannelConfirmation openChannel(ChannelMessage message) throws IOException, ChannelException {
        Long id = Long.valueOf(message.getSenderChannel());
        Object reply;
        synchronized (openReplies) {
            openReplies.put(id, null);
            send(message);
            while ((reply = openReplies.get(id)) == null) {
                checkOpen();
                waitOn(openReplies);
            }
            openReplies.remove(id);
        }
        if (reply instanceof ChannelOpenFailureMessage) {
            throw new ChannelException(((ChannelOpenFailureMessage) reply).getAdditionalInfo());
        }
        return (ChannelConfirmation) reply;
    }

    public void send(ByteRecordBase message) throws IOException {
        connector.send(message);
    }

    /** Lets the registry answer the channels of the type the server opens. */
    public void register(String name, SessionRegistry registry) {
        synchronized (registries) {
            registries.put(name, registry);
        }
    }

    /** Starts reading the server's messages. */
    public void start() {
        Thread reader = new Thread(handler, getClass().getSimpleName());
        reader.setDaemon(true);
        reader.start();
    }

    public String getRemoteAddress() {
        Socket socket = connector.getSocket();
        return socket.getInetAddress().getHostAddress();
    }

    public int getRemotePort() {
        return connector.getSocket().getPort();
    }

    public String getLocalAddress() {
        return connector.getSocket().getLocalAddress().getHostAddress();
    }

    public int getLocalPort() {
        return connector.getSocket().getLocalPort();
    }

    public Connector2 getConnector() {
        return connector;
    }

    public void close() {
        connector.close();
        ended(new IOException(String.valueOf(connector.getRemoteRecord())));
    }

    void addChannel(Channel channel) {
        synchronized (channels) {
            channels.put(Long.valueOf(channel.getLocalId()), channel);
        }
    }

    void removeChannel(Channel channel) {
        synchronized (channels) {
            channels.remove(Long.valueOf(channel.getLocalId()));
        }
    }

    /** Reads and handles the server's messages until the connection ends. */
    void readMessages() {
        try {
            while (failure == null) {
                dispatch(connector.readPacket());
            }
        } catch (IOException e) {
            ended(e);
        }
    }

    private void dispatch(byte[] payload) throws IOException {
        int type = payload[0] & 0xFF;
        ByteArrayInputStream in = new ByteArrayInputStream(payload, 1, payload.length - 1);
        switch (type) {
            case REQUEST_SUCCESS:
            case REQUEST_FAILURE:
                synchronized (globalReplies) {
                    globalReplies.add(new DataPacket(type, in.readAllBytes()));
                    globalReplies.notifyAll();
                }
                break;
            case GLOBAL_REQUEST:
                BinaryIo.readBytes(in);
                if (BooleanValue.readValue(in)) {
                    send(new ControlMessage());
                }
                break;
            case CHANNEL_OPEN:
                ChannelMessage open = ChannelMessage.readFrom(in);
                SessionRegistry registry;
                synchronized (registries) {
                    registry = (SessionRegistry) registries.get(open.getType());
                }
                ByteRecordBase answer = registry != null ? registry.respond(open, this)
                        : new ChannelOpenFailureMessage(open.getSenderChannel(),
                                ChannelOpenFailureMessage.UNKNOWN_CHANNEL_TYPE, "", "");
                if (answer != null) {
                    send(answer);
                }
                break;
            case CHANNEL_OPEN_CONFIRMATION:
                ChannelConfirmation confirmation = ChannelConfirmation.readFrom(in);
                answerOpen(confirmation.getRecipientChannel(), confirmation);
                break;
            case CHANNEL_OPEN_FAILURE:
                ChannelOpenFailureMessage refusal = ChannelOpenFailureMessage.readFrom(in);
                answerOpen(refusal.getRecipientChannel(), refusal);
                break;
            case CHANNEL_WINDOW_ADJUST:
                ChannelWindowAdjust adjust = ChannelWindowAdjust.readFrom(in);
                Channel adjusted = channel(adjust.getRecipientChannel());
                if (adjusted != null) adjusted.windowAdjusted(adjust.getBytesToAdd());
                break;
            case CHANNEL_DATA:
                Channel target = channel(UnsignedInt.readUnsignedInt(in));
                byte[] data = BinaryIo.readBytes(in);
                if (target != null) target.dataReceived(data);
                break;
            case CHANNEL_EXTENDED_DATA:
                ChannelDataMessage2 extended = ChannelDataMessage2.readFrom(in);
                Channel extendedTarget = channel(extended.getRecipientChannel());
                if (extendedTarget != null) extendedTarget.dataReceived(extended.getData());
                break;
            case CHANNEL_EOF:
                Channel ended = channel(UnsignedInt.readUnsignedInt(in));
                if (ended != null) ended.eofReceived();
                break;
            case CHANNEL_CLOSE:
                Channel closed = channel(UnsignedInt.readUnsignedInt(in));
                if (closed != null) closed.closeReceived();
                break;
            case CHANNEL_REQUEST:
                Channel asked = channel(UnsignedInt.readUnsignedInt(in));
                BinaryIo.readBytes(in);
                if (BooleanValue.readValue(in) && asked != null) {
                    send(new DataPacket(CHANNEL_FAILURE, Channel.id(asked.getForeignId())));
                }
                break;
            default:
                break;
        }
    }

    private Channel channel(long localId) {
        synchronized (channels) {
            return (Channel) channels.get(Long.valueOf(localId));
        }
    }

    private void answerOpen(long localId, Object reply) {
        synchronized (openReplies) {
            Long id = Long.valueOf(localId);
            if (openReplies.containsKey(id)) {
                openReplies.put(id, reply);
                openReplies.notifyAll();
            }
        }
    }

    private void ended(IOException cause) {
        if (failure == null) {
            failure = cause;
        }
        List open;
        synchronized (channels) {
            open = new ArrayList(channels.values());
        }
        for (Iterator it = open.iterator(); it.hasNext();) {
            ((Channel) it.next()).closeReceived();
        }
        synchronized (openReplies) {
            openReplies.notifyAll();
        }
        synchronized (globalReplies) {
            globalReplies.notifyAll();
        }
    }

    private void checkOpen() throws IOException {
        if (failure != null) {
            throw failure;
        }
    }

    private static void waitOn(Object lock) throws IOException {
        try {
            lock.wait();
        } catch (InterruptedException e) {
            throw new IOException(e.getMessage());
        }
    }
}
