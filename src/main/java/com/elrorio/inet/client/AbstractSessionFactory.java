package com.elrorio.inet.client;

import com.elrorio.inet.ArgumentList;
import com.elrorio.inet.AttributesSegment;
import com.elrorio.inet.Envelope;
import com.elrorio.inet.FileHandleMessage;
import com.elrorio.inet.FileHandleMessage2;
import com.elrorio.inet.HandlePacket2;
import com.elrorio.inet.NameListRecord;
import com.elrorio.inet.PathItem;
import com.elrorio.inet.PathMessage;
import com.elrorio.inet.PathMessage2;
import com.elrorio.inet.PathRecord;
import com.elrorio.inet.ReadBlockMessage;
import com.elrorio.inet.ReadRequest;
import com.elrorio.inet.RenamePacket;
import com.elrorio.inet.ReplyCodeMessage;
import com.elrorio.inet.UnsignedInt;
import com.elrorio.inet.VersionMessage;
import com.elrorio.inet.ftp2.Data2;
import com.elrorio.inet.ftp2.FileSystem2;
import com.elrorio.inet.ftp2.StreamMode;
import com.elrorio.inet.ftp2.StreamOptions;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A session with an SFTP server over a connection (the channel of an SSH connection): it
 * agrees on the protocol version, numbers the requests, and turns each file operation into a
 * request and its reply. The subclasses, one per protocol version, create the file objects
 * (channels) and register the reply types of their version.
 */
public abstract class AbstractSessionFactory implements FileSystem2, Resolver {

    /** SFTP status of a successful request, and of a read or listing at its end. */
    protected static final int STATUS_OK = 0;
    protected static final int STATUS_EOF = 1;

    private static final int OPENDIR = 11;
    private static final int READDIR = 12;
    private static final int REMOVE = 13;
    private static final int MKDIR = 14;
    private static final int SETSTAT = 9;
    private static final int OPEN = 3;

    private final int requestedVersion;
    private final Connection connection;
    private final ProtocolCodec codec;
    private final MessageReader reader;
    private final MessageWriter writer;
    private int version;
    private long nextRequestId = 1;
    private volatile boolean closed = false;

    protected AbstractSessionFactory(int version, Connection connection, ProtocolCodec codec) throws IOException {
        Assert.notNull(connection);
        Assert.notNull(codec);
        this.requestedVersion = version;
        this.version = version;
        this.connection = connection;
        this.codec = codec;
        this.reader = new MessageReader(connection.getInputStream());
        this.writer = new MessageWriter(connection.getOutputStream());
    }

    /** Registers the reply types every version shares; subclasses add theirs. */
    protected void registerCommands() {
        registerType(ReplyCodeMessage.typeCode, ReplyCodeMessage.class);
        registerType(HandlePacket2.PACKET_TYPE, HandlePacket2.class);
        registerType(DataReply.TYPE, DataReply.class);
        registerType(NameListRecord.TYPE_CODE, NameListRecord.class);
        registerType(AttributesSegment.ATTRIBUTES_CODE, AttributesSegment.class);
    }

    public void registerType(int type, Class packetClass) {
        reader.registerType(type, packetClass);
    }

    /**
     * Registers the reply types, sends the client's version and reads the server's: the session
     * speaks the lower of the two.
     */
    public void init() throws IOException {
        registerCommands();
        try {
            writer.write(new VersionMessage(requestedVersion), getCharset());
            Packet reply = reader.read(getCharset());
            int serverVersion = reply instanceof com.elrorio.inet.ExtensionsMessage
                ? ((com.elrorio.inet.ExtensionsMessage) reply).getVersion()
                : reply instanceof VersionMessage ? ((VersionMessage) reply).getVersion() : requestedVersion;
            version = Math.min(requestedVersion, serverVersion);
        } catch (ProtocolException e) {
            close();
            throw new IOException(e.getMessage(), e);
        }
    }

    /** Opens the session for requests, once {@link #init()} agreed on the version. */
    public void start() {
        closed = false;
    }

    public int getVersion() {
        return version;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getCharset() {
        return codec.getEncoding();
    }

    public boolean isClosed() {
        return closed || connection.isClosed();
    }

    public synchronized void close() {
        if (closed) {
            return;
        }
        closed = true;
        writer.close();
        reader.close();
        connection.close();
    }

    public void disconnect() {
        close();
    }

    /** Sends a request and returns the server's reply to it. */
    public synchronized Packet exchange(Packet request) throws ProtocolException {
        if (isClosed()) {
            throw new ProtocolException(String.valueOf(connection.getRemoteAddress()));
        }
        request.setLength(nextRequestId++);
        writer.write(request, getCharset());
        return reader.read(getCharset());
    }

    public Packet query(Packet request) throws ProtocolException {
        return exchange(request);
    }

    /** Sends a request whose reply is a status that must be a success. */
    public void send(Packet request) throws ProtocolException {
        checkResponse(request, exchange(request));
    }

    /** Throws where the reply is a status (a failure in place of the data asked for). */
    protected void checkError(Packet request, Packet response) throws ProtocolException {
        if (response instanceof ReplyCodeMessage) {
            throw ErrorFactory.fromReply((ReplyCodeMessage) response, request.toString());
        }
    }

    /** Throws unless the reply is a successful status. */
    protected void checkResponse(Packet request, Packet response) throws ProtocolException {
        if (!(response instanceof ReplyCodeMessage)) {
            throw new EndpointPair(request, response);
        }
        if (((ReplyCodeMessage) response).getCode() != STATUS_OK) {
            throw ErrorFactory.fromReply((ReplyCodeMessage) response, request.toString());
        }
    }

    // file objects, created by each version's subclass

    public abstract Data2 createChannel(String path);

    public abstract Data2 createChildChannel(Data2 parent, String name);

    public abstract Data2 createFilteredChannel(Data2 parent, String name, ArgumentList attributes);

    public Data2 getFile(String path) {
        return createChannel(path);
    }

    public Data2 getChild(Data2 parent, String name) {
        return createChildChannel(parent, name);
    }

    public Data2 createChild(Data2 parent, String name, ArgumentList attributes) {
        return createFilteredChannel(parent, name, attributes);
    }

    // file operations

    /** The absolute, canonical form of a path (the directory the session starts in for ""). */
    public String getRealPath(String path) throws ProtocolException {
        Packet request = new PathMessage(path);
        Packet response = exchange(request);
        checkError(request, response);
        if (!(response instanceof NameListRecord) || ((NameListRecord) response).getNames().length == 0) {
            throw new EndpointPair(request, response);
        }
        return ((NameListRecord) response).getNames()[0].decodePayload(getCharset());
    }

    public ArgumentList getAttributes(String path) throws ProtocolException {
        return attributesOf(new PathItem(path));
    }

    /** The attributes of a link itself, not of what it points to. */
    public ArgumentList lookupAttributes(String path) throws ProtocolException {
        return attributesOf(new PathMessage2(path));
    }

    public void setAttributes(String path, ArgumentList attributes) throws ProtocolException {
        send(new Request(SETSTAT, path, attributes));
    }

    public void createDirectory(String path, ArgumentList attributes) throws ProtocolException {
        send(new Request(MKDIR, path, attributes));
    }

    public void removeDirectory(String path) throws ProtocolException {
        send(new PathRecord(path));
    }

    public void removeFile(String path) throws ProtocolException {
        send(new Request(REMOVE, path, null));
    }

    public void rename(String from, String to) throws ProtocolException {
        send(new RenamePacket(from, to));
    }

    /** Opens a file; the handle it returns is given back to {@link #closeHandle(byte[])}. */
    public byte[] openFile(String path, StreamMode mode, StreamOptions options, ArgumentList attributes)
        throws ProtocolException {
        return handleOf(new Request(OPEN, path, mode.getFlags() | options.getFlags(), attributes));
    }

    public byte[] openDirectory(String path) throws ProtocolException {
        return handleOf(new Request(OPENDIR, path, null));
    }

    /** The next names of an open directory, null once all were read. */
    public Envelope[] readDirectory(byte[] handle) throws ProtocolException {
        Packet request = new Request(READDIR, handle);
        Packet response = exchange(request);
        if (isEnd(response)) {
            return null;
        }
        checkError(request, response);
        if (!(response instanceof NameListRecord)) {
            throw new EndpointPair(request, response);
        }
        return ((NameListRecord) response).getNames();
    }

    /** Up to <code>length</code> bytes of an open file from <code>offset</code> on, null at its end. */
    public byte[] read(byte[] handle, long offset, int length) throws ProtocolException {
        Packet request = new ReadRequest(handle, offset, length);
        Packet response = exchange(request);
        if (isEnd(response)) {
            return null;
        }
        checkError(request, response);
        if (!(response instanceof DataReply)) {
            throw new EndpointPair(request, response);
        }
        return ((DataReply) response).getData();
    }

    public void write(byte[] handle, long offset, byte[] data) throws ProtocolException {
        send(new ReadBlockMessage(handle, offset, data));
    }

    public void closeHandle(byte[] handle) throws ProtocolException {
        send(new FileHandleMessage(handle));
    }

    public void setAttributes(byte[] handle, ArgumentList attributes) throws ProtocolException {
        send(new FileHandleMessage2(handle, attributes));
    }

    private ArgumentList attributesOf(Packet request) throws ProtocolException {
        Packet response = exchange(request);
        checkError(request, response);
        if (!(response instanceof AttributesSegment)) {
            throw new EndpointPair(request, response);
        }
        return ((AttributesSegment) response).getAttrs();
    }

    private byte[] handleOf(Packet request) throws ProtocolException {
        Packet response = exchange(request);
        checkError(request, response);
        if (!(response instanceof HandlePacket2)) {
            throw new EndpointPair(request, response);
        }
        return ((HandlePacket2) response).getHandle();
    }

    private static boolean isEnd(Packet response) {
        return response instanceof ReplyCodeMessage && ((ReplyCodeMessage) response).getCode() == STATUS_EOF;
    }

    /**
     * The requests that carry a path (with open flags and attributes where the type has them)
     * or a handle, and have no packet class of their own.
     */
    private static final class Request extends Packet {
        private final String path;
        private final byte[] handle;
        private final int flags;
        private final ArgumentList attributes;

        Request(int type, String path, ArgumentList attributes) {
            this(type, path, null, -1, attributes);
        }

        Request(int type, String path, int flags, ArgumentList attributes) {
            this(type, path, null, flags, attributes);
        }

        Request(int type, byte[] handle) {
            this(type, null, handle, -1, null);
        }

        private Request(int type, String path, byte[] handle, int flags, ArgumentList attributes) {
            super(type);
            this.path = path;
            this.handle = handle;
            this.flags = flags;
            this.attributes = attributes;
        }

        public void writeTo(OutputStream out, String encoding) throws IOException {
            super.writeTo(out, encoding);
            byte[] field = handle != null ? handle : path.getBytes(encoding);
            UnsignedInt.writeInt(field.length, out);
            out.write(field);
            if (flags >= 0) {
                UnsignedInt.writeInt(flags, out);
            }
            if (attributes != null) {
                attributes.write(out, encoding);
            }
        }

        public String toString() {
            return path != null ? path : String.valueOf(getType());
        }
    }

    /** The reply that carries the bytes read from a file. */
    public static final class DataReply extends Packet {
        static final int TYPE = 103;
        private final byte[] data;

        public static Packet readFrom(InputStream in, String encoding) throws IOException {
            long id = UnsignedInt.readUnsignedIntValue(in);
            int length = UnsignedInt.readIntValue(in);
            byte[] data = in.readNBytes(length);
            DataReply reply = new DataReply(data);
            reply.setLength(id);
            return reply;
        }

        public DataReply(byte[] data) {
            super(TYPE);
            this.data = data;
        }

        public byte[] getData() {
            return data;
        }

        public void writeTo(OutputStream out, String encoding) throws IOException {
            super.writeTo(out, encoding);
            UnsignedInt.writeInt(data.length, out);
            out.write(data);
        }
    }
}
