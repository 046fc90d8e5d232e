package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * The connection protocol of a signed-in SSH session (RFC 4254): joined by {@link HandlerRouter}, it
 * registers the codecs of the global and channel messages (80, 82, 90 to 100) in the session's
 * message table, and carries the traffic of the open channels ({@link SessionState}): data, window
 * adjustments, end of data and close. The router opens the channels and serves their requests;
 * global requests and channel types that nothing serves are refused (a channel request's name is
 * read with a hidden charset, so every channel request stops there).
 */
public class ConnectionService implements MessageListener, DataBlockCommandHandler, LongIdEventAListener,
        LongMessageHandler {

    /** The codecs of the channel requests, by request name. */
    private static final MessageCodec[] REQUESTS = {new ByteArrayMessageCodec()};

    // The charset of the channel requests' names and the separator of a message's fields, hidden like the other string tables.
    private static final String[] strings = {"", ""};

    private static final ExchangeMethod[] CODECS = {
        new PacketSerializer(), new Codec(80), new Codec(90), new Codec(91, DataRangeCommand.class),
        new Codec(92, RangeRequest3.class), new Codec(93, WindowAdjust.class), new Codec(94, DataBlockCommand.class),
        new Codec(95, RangeDataCommand.class), new Codec(96, LongIdEventA.class),
        new Codec(97, LongValueMessage.class), new Codec(98, FlaggedDataCommand.class),
        new Codec(99, LongValueEvent.class), new Codec(100, ChannelIdEvent.class)};

    public boolean accept(Session session) {
        AbstractCommandHandler.TransportCodecs codecs = AbstractCommandHandler.codecs(session);
        for (ExchangeMethod codec : CODECS) {
            codecs.put(codec);
        }
        session.bind(DataBlockCommand.class, this);
        session.bind(WindowAdjust.class, this);
        session.bind(LongIdEventA.class, this);
        session.bind(LongValueMessage.class, this);
        session.bind(GlobalRequest.class, this);
        session.bind(OtherChannelOpen.class, this);
        session.bind(OtherChannelRequest.class, this);
        return true;
    }

    /** SSH_MSG_CHANNEL_DATA: the data goes to the channel's input. */
    public void handle(DataBlockCommand data) {
        SessionState channel = channel(data.getSession(), data.getSequence());
        if (channel != null) channel.receive(data.getData(), 0, data.getData().length);
        data.setHandled();
    }

    /** SSH_MSG_CHANNEL_WINDOW_ADJUST: the channel may send so many bytes more. */
    public void handle(WindowAdjust adjust) {
        SessionState channel = channel(adjust.getSession(), adjust.channel);
        if (channel != null) channel.adjustWindow(adjust.bytes);
        adjust.setHandled();
    }

    /** SSH_MSG_CHANNEL_EOF: the channel's input ends after what came. */
    public void onLongIdEventA(LongIdEventA eof) {
        SessionState channel = channel(eof.getSession(), eof.getId());
        if (channel != null) channel.finish();
        eof.setHandled();
    }

    /** SSH_MSG_CHANNEL_CLOSE: the channel is closed on this side too, and forgotten. */
    public void handle(LongValueMessage close) {
        SessionState channel = channel(close.getSession(), close.getValue());
        if (channel != null) channel.closed();
        close.setHandled();
    }

    /** A global request: none is served (SSH_MSG_REQUEST_FAILURE where the peer wants a reply). */
    public void handle(GlobalRequest request) {
        if (request.wantReply) new EmptyMessage(request.getSession()).send();
        request.setHandled();
    }

    /** A channel of a type that is not served: SSH_MSG_CHANNEL_OPEN_FAILURE, unknown type. */
    public void handle(OtherChannelOpen open) {
        new RangeRequest3(open.getSession(), open.getTimestamp(), 3L, new byte[0], new byte[0]).send();
        open.setHandled();
    }

    /** A channel request that is not served: SSH_MSG_CHANNEL_FAILURE where the peer wants a reply. */
    public void handle(OtherChannelRequest request) {
        SessionState channel = channel(request.getSession(), request.getOffset());
        if (channel != null && request.isWantReply()) new ChannelIdEvent(request.getSession(), channel.getPosition()).send();
        request.setHandled();
    }

    private static SessionState channel(Session session, long id) {
        try {
            return new StateLoader(session, id).load().getState();
        } catch (HandleException e) {
            return null; // no channel of that number: the message is dropped
        }
    }

    /** SSH_MSG_CHANNEL_WINDOW_ADJUST (93): the recipient channel and the bytes its window grows by. */
    static final class WindowAdjust extends PendingMessage {
        final long channel;
        final long bytes;

        WindowAdjust(Session session, long channel, long bytes) {
            super(session);
            this.channel = channel;
            this.bytes = bytes;
        }

        public String getName() {
            return getClass().getSimpleName();
        }

        public String getParametersString() {
            return channel + strings[1] + bytes;
        }

        protected void accept(EventHandler handler) {
            ((ConnectionService) handler).handle(this);
        }
    }

    /** SSH_MSG_GLOBAL_REQUEST (80): its name and whether the peer wants a reply. */
    static final class GlobalRequest extends PendingMessage {
        final byte[] name;
        final boolean wantReply;

        GlobalRequest(Session session, byte[] name, boolean wantReply) {
            super(session);
            this.name = name;
            this.wantReply = wantReply;
        }

        public String getName() {
            return getClass().getSimpleName();
        }

        public String getParametersString() {
            return name.length + strings[1] + wantReply;
        }

        protected void accept(EventHandler handler) {
            ((ConnectionService) handler).handle(this);
        }
    }

    /** SSH_MSG_CHANNEL_OPEN (90) of another type than the session channel ({@link RangeRequest2}). */
    static final class OtherChannelOpen extends FileDataCommand {
        OtherChannelOpen(Session session, byte[] type, long sender, long window, long maxPacket) {
            super(session, type, sender, window, maxPacket);
        }

        protected void accept(EventHandler handler) {
            ((ConnectionService) handler).handle(this);
        }
    }

    /** SSH_MSG_CHANNEL_REQUEST (98) whose name no codec of {@link #REQUESTS} serves. */
    static final class OtherChannelRequest extends ByteStreamRequest {
        OtherChannelRequest(Session session, long channel, byte[] name, boolean wantReply) {
            super(session, channel, name, wantReply);
        }

        protected void accept(EventHandler handler) {
            ((ConnectionService) handler).handle(this);
        }
    }

    /** The codec of one message number of the connection protocol. */
    static final class Codec implements ExchangeMethod {
        private final int id;
        private final Class[] types;

        Codec(int id, Class... types) {
            this.id = id;
            this.types = types;
        }

        public int getId() {
            return id;
        }

        public Class[] getMessageClasses() {
            return types;
        }

        public void write(PendingMessage message, OutputStream out) throws IOException {
            switch (id) {
                case 91:
                    DataRangeCommand confirmation = (DataRangeCommand) message;
                    UnsignedInt.writeUnsignedInt(confirmation.getStartPosition(), out);
                    UnsignedInt.writeUnsignedInt(confirmation.getEndPosition(), out);
                    UnsignedInt.writeUnsignedInt(confirmation.getOffset(), out);
                    UnsignedInt.writeUnsignedInt(confirmation.getSize(), out);
                    out.write(confirmation.getPayload());
                    break;
                case 92:
                    RangeRequest3 failure = (RangeRequest3) message;
                    UnsignedInt.writeUnsignedInt(failure.getStart(), out);
                    UnsignedInt.writeUnsignedInt(failure.getSize(), out);
                    BinaryIo.writeBytes(failure.getPrefix(), out);
                    BinaryIo.writeBytes(failure.getSuffix(), out);
                    break;
                case 93:
                    UnsignedInt.writeUnsignedInt(((WindowAdjust) message).channel, out);
                    UnsignedInt.writeUnsignedInt(((WindowAdjust) message).bytes, out);
                    break;
                case 94:
                    UnsignedInt.writeUnsignedInt(((DataBlockCommand) message).getSequence(), out);
                    BinaryIo.writeBytes(((DataBlockCommand) message).getData(), out);
                    break;
                case 95:
                    RangeDataCommand extended = (RangeDataCommand) message;
                    UnsignedInt.writeUnsignedInt(extended.getStart(), out);
                    UnsignedInt.writeUnsignedInt(extended.getEnd(), out);
                    BinaryIo.writeBytes(extended.getPayload(), out);
                    break;
                case 96:
                    UnsignedInt.writeUnsignedInt(((LongIdEventA) message).getId(), out);
                    break;
                case 97:
                    UnsignedInt.writeUnsignedInt(((LongValueMessage) message).getValue(), out);
                    break;
                case 98:
                    ByteStreamRequest request = (ByteStreamRequest) message;
                    UnsignedInt.writeUnsignedInt(request.getOffset(), out);
                    BinaryIo.writeBytes(request.getPayload(), out);
                    BooleanValue.writeValue(request.isWantReply(), out);
                    for (MessageCodec codec : REQUESTS) {
                        if (Arrays.asList(codec.getMessageClasses()).contains(message.getClass())) codec.write(message, out);
                    }
                    break;
                case 99:
                    UnsignedInt.writeUnsignedInt(((LongValueEvent) message).getValue(), out);
                    break;
                case 100:
                    UnsignedInt.writeUnsignedInt(((ChannelIdEvent) message).getChannelId(), out);
                    break;
                default:
                    throw new IOException(message.getName()); // only read: no message class written
            }
        }

        public PendingMessage read(Session session, InputStream in) throws IOException {
            switch (id) {
                case 80: {
                    byte[] name = BinaryIo.readBytes(in);
                    return new GlobalRequest(session, name, BooleanValue.readValue(in));
                }
                case 90: {
                    byte[] type = BinaryIo.readBytes(in);
                    long sender = UnsignedInt.readUnsignedInt(in);
                    long window = UnsignedInt.readUnsignedInt(in);
                    long maxPacket = UnsignedInt.readUnsignedInt(in);
                    if (Arrays.equals(type, RangeRequest2.NAME_BYTES)) return new RangeRequest2(session, sender, window, maxPacket);
                    return new OtherChannelOpen(session, type, sender, window, maxPacket);
                }
                case 91:
                    return new DataRangeCommand(session, UnsignedInt.readUnsignedInt(in), UnsignedInt.readUnsignedInt(in),
                            UnsignedInt.readUnsignedInt(in), UnsignedInt.readUnsignedInt(in), in.readAllBytes());
                case 92:
                    return new RangeRequest3(session, UnsignedInt.readUnsignedInt(in), UnsignedInt.readUnsignedInt(in),
                            BinaryIo.readBytes(in), BinaryIo.readBytes(in));
                case 93:
                    return new WindowAdjust(session, UnsignedInt.readUnsignedInt(in), UnsignedInt.readUnsignedInt(in));
                case 94:
                    return new DataBlockCommand(session, UnsignedInt.readUnsignedInt(in), BinaryIo.readBytes(in));
                case 95:
                    return new RangeDataCommand(session, UnsignedInt.readUnsignedInt(in), UnsignedInt.readUnsignedInt(in),
                            BinaryIo.readBytes(in));
                case 96:
                    return new LongIdEventA(session, UnsignedInt.readUnsignedInt(in));
                case 97:
                    return new LongValueMessage(session, UnsignedInt.readUnsignedInt(in));
                case 98: {
                    long channel = UnsignedInt.readUnsignedInt(in);
                    byte[] name = BinaryIo.readBytes(in);
                    boolean wantReply = BooleanValue.readValue(in);
                    for (MessageCodec codec : REQUESTS) {
                        if (codec.getName().equals(new String(name, strings[0]))) return codec.read(session, channel, wantReply, in);
                    }
                    return new OtherChannelRequest(session, channel, name, wantReply);
                }
                case 99:
                    return new LongValueEvent(session, UnsignedInt.readUnsignedInt(in));
                default:
                    return new ChannelIdEvent(session, UnsignedInt.readUnsignedInt(in));
            }
        }
    }
}
