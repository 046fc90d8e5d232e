package com.elrorio.inet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.RsaKey;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.MultiThreadedExecutor;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SocketFactory;

/**
 * The SSH-2 server as the server's SFTP service assembles it (a protocol handler per connection in
 * the service's context, the transport with its algorithms and host key behind it, sign-in and
 * connection services behind that), with JSch as the client on loopback.
 */
class SshServerTest {

    @Test
    void serverTakesTheConnectionAndStopsAtItsHiddenCharsetName() throws Exception {
        CommonEventContext service = new CommonEventContext("sftp", null);
        ProtocolHandler protocol = new ProtocolHandler(5000, "", new ProtocolVersion(2, 0, "server", null));
        service.bind(BindEvent.class, protocol);

        AlgorithmHandler transport = new AlgorithmHandler(TransportSettings.defaults());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair hostKey = generator.generateKeyPair();
        transport.addHostKey("rsa", new HostKey(hostKey));
        transport.addAlgorithm("aes", new AlgorithmSpec("AES/CTR/NoPadding", "", 16, 16));
        transport.addAlgorithm("sha1", new PacketFactory("HmacSHA1", "", 20));
        transport.addAlgorithm("none", new NoneCompression());
        transport.setKexes(new String[0]); // the one key exchange can't load, see below
        transport.setCiphers(new String[] {"aes"});
        transport.setMacs(new String[] {"sha1"});
        transport.setCompressions(new String[] {"none"});
        HandlerRouter channels = new HandlerRouter();
        AuthenticationMethodChain services = new AuthenticationMethodChain();
        services.add(channels);
        SessionHandler4 signIn = new SessionHandler4("");
        signIn.addMethod("connection", services);
        transport.setService("userauth", signIn);
        protocol.bind(SessionEvent.class, transport);

        // the connection check the services bind (IP rules, limits) gets each peer first
        BlockingQueue<String> peers = new ArrayBlockingQueue<>(4);
        service.attach(new ContextRequestHandler() {
            public void handle(NamedRequest request, EventContext context) {
                peers.add(request.getName());
            }
        }, NamedRequest.class);

        PassiveSocketConnector connector = new PassiveSocketConnector("127.0.0.1", 0, null, null);
        connector.open();
        ConnectionAcceptorTask acceptor = new ConnectionAcceptorTask(connector, service, new MultiThreadedExecutor(true));
        Thread thread = new Thread(acceptor);
        thread.setDaemon(true);
        thread.start();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        try {
            com.jcraft.jsch.Session client = new JSch().getSession("user", "127.0.0.1", connector.getPort());
            client.setPassword("secret");
            client.setConfig("StrictHostKeyChecking", "no");
            client.setSocketFactory(new RecordingSocketFactory(received));
            // The identification line is encoded with a hidden (empty) charset name: the server
            // fails there, writes nothing and closes the connection, before any key exchange.
            JSchException stop = assertThrows(JSchException.class, () -> client.connect(5000));
            assertNotNull(stop.getMessage());
            assertEquals("127.0.0.1", peers.poll(5, TimeUnit.SECONDS));
            assertEquals(0, received.size(), received.toString("ISO-8859-1"));
            assertTrue(!client.isConnected());
        } finally {
            acceptor.cancel();
            thread.join(5000);
        }
    }

    /**
     * Past the stops of the transport (the identification line's charset, the key exchange's group
     * prime, and its own packet and key-exchange state, kept under attribute names that are all
     * hidden and overwrite each other), the test stands in for its packet layer: messages go in and
     * out through the session's message table as {@link SessionHandler2} sends and reads them before
     * any key exchange. The sign-in service joins the connection service, a session channel opened as
     * {@link HandlerRouter} opens it (its type's name has a hidden charset) carries the SFTP
     * subsystem the router hands it to (the subsystem request's name has one too) both ways within
     * each side's window; the file handles are made as OPEN makes them (it stops at the account's
     * hidden attribute name). A real client's channel open then ends the session.
     */
    @Test
    void channelCarriesTheSftpSubsystemWithinTheWindowsAndItsWriteReachesTheFile(@TempDir Path temp)
            throws Exception {
        Files.write(temp.resolve("readme.txt"), "hello".getBytes(StandardCharsets.US_ASCII));
        Files.write(temp.resolve("up.txt"), "old content".getBytes(StandardCharsets.US_ASCII));
        VirtualFileSystem vfs = new RsaKey(Collections.<VirtualFile>singletonList(new LocalVirtualFile(
                new VirtualLocalFileDescriptor("/", new AccessPermissions(), temp.toString(), true))));
        ConnectionHandler pipeline = new ConnectionHandler();
        pipeline.bind(RouteRequest.class, SubsystemRoute.instance());
        BlockingQueue<Session> subsystems = new ArrayBlockingQueue<>(1);
        pipeline.bind(BindEvent.class, (MessageHandler) event -> {
            SessionAttributes.setQuota(vfs, event.getSession());
            subsystems.add(event.getSession());
        });
        HandlerRouter router = new HandlerRouter();
        router.registerHandler("", pipeline);
        AuthenticationMethodChain services = new AuthenticationMethodChain();
        services.add(router);
        SessionHandler4 signIn = new SessionHandler4("");
        signIn.addMethod("", services);

        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                Socket client = new Socket(listener.getInetAddress(), listener.getLocalPort());
                Socket server = listener.accept()) {
            client.setSoTimeout(10000);
            Session transport = new ContextHandle(new CommonEventContext("sftp", null), new SocketConnection(server), true);
            SessionState2 packets = new SessionState2();
            transport.bind(RequestContext2.class, (ConnectionEventHandler) RequestContext2::setHandled);
            transport.bind(IncomingEvent.class, (SessionEventHandler) event -> {
                try {
                    packets.writeMessage(event.getMessage());
                } catch (IOException e) {
                    transport.close();
                }
                event.setHandled();
            });
            transport.bind(InboundMessageEvent.class, (SessionEventListener) event -> {
                try {
                    event.setMessage(packets.readMessage(transport));
                } catch (Throwable e) {
                    transport.close();
                }
            });
            signIn.accept(transport);
            new MultiThreadedExecutor(true).addTask(new ConnectionTask2(transport));
            SessionState2 wire = new SessionState2();
            OutputStream out = client.getOutputStream();
            InputStream in = client.getInputStream();

            signIn.acceptLogin(transport, "user", "");
            assertEquals(52, next(wire, in).readUnsignedByte());
            // a global request the connection service doesn't serve: SSH_MSG_REQUEST_FAILURE
            wire.writePacket(message(80, string("keepalive@openssh.com"), new byte[] {1}), out);
            assertEquals(82, next(wire, in).readUnsignedByte());

            // the channel, its confirmation (recipient, sender, window, largest packet), the subsystem
            SessionState channel = new SessionState(transport, new SessionLookup(transport).find().getId(), 7,
                    HandlerRouter.DEFAULT_TIMEOUT, 32768, HandlerRouter.DEFAULT_BUFFER_SIZE, 20, false);
            new ExecuteStep(transport, channel).execute();
            new DataRangeCommand(transport, 7, channel.getOffset(), channel.getEndPosition(), channel.getSize(),
                    new byte[0]).send();
            DataInputStream confirmation = next(wire, in);
            assertEquals(91, confirmation.readUnsignedByte());
            assertEquals(7, confirmation.readInt());
            int id = confirmation.readInt();
            assertEquals(HandlerRouter.DEFAULT_TIMEOUT, confirmation.readInt());
            assertEquals(HandlerRouter.DEFAULT_BUFFER_SIZE, confirmation.readInt());
            assertTrue(router.dispatchToHandler(transport, "", channel));

            // SSH_FXP_INIT, SSH_FXP_VERSION 3 (9 of the 20 bytes of the window)
            wire.writePacket(message(94, uint(id), string(sftp(1, uint(3)))), out);
            assertArrayEquals(sftp(2, uint(3)), data(next(wire, in)));
            Session subsystem = subsystems.poll(5, TimeUnit.SECONDS);
            byte[] readme = ListingEncoder.createHandle(subsystem,
                    VirtualFileStream.open(subsystem, new Account(), vfs.getFile("/readme.txt")));
            byte[] upload = ListingEncoder.createHandle(subsystem,
                    VirtualFileStream.openAppend(subsystem, new Account(), vfs.getFile("/up.txt"), false));

            // SSH_FXP_READ: its SSH_FXP_DATA reply fills the window and waits for more
            wire.writePacket(message(94, uint(id), string(sftp(5, uint(1), string(readme), new byte[8], uint(100)))), out);
            byte[] first = data(next(wire, in));
            assertEquals(11, first.length);
            wire.writePacket(message(93, uint(id), uint(1 << 20)), out);
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            reply.write(first);
            reply.write(data(next(wire, in)));
            assertArrayEquals(sftp(103, uint(1), string("hello".getBytes(StandardCharsets.US_ASCII))), reply.toByteArray());

            // SSH_FXP_WRITE of more than half the server's window: it gives the window back, the
            // data replaces the file's content; the status reply carries a text whose charset name
            // is hidden, so the subsystem ends and its channel is closed
            byte[] content = new byte[20000];
            Arrays.fill(content, (byte) 'x');
            wire.writePacket(message(94, uint(id), string(sftp(6, uint(2), string(upload), new byte[8], string(content)))), out);
            DataInputStream adjust = next(wire, in);
            assertEquals(93, adjust.readUnsignedByte());
            assertEquals(7, adjust.readInt());
            assertTrue(adjust.readInt() >= HandlerRouter.DEFAULT_TIMEOUT / 2);
            DataInputStream close = next(wire, in);
            assertEquals(97, close.readUnsignedByte());
            assertEquals(7, close.readInt());
            assertArrayEquals(content, Files.readAllBytes(temp.resolve("up.txt")));
            wire.writePacket(message(97, uint(id)), out);

            // a client's channel open: the session channel type's name has a hidden charset, so its
            // message can't be made and the connection ends
            wire.writePacket(message(90, string("session"), uint(8), uint(1 << 20), uint(32768)), out);
            assertEquals(-1, in.read());
            assertTrue(SessionState.channels(transport).isEmpty());
        }
    }

    /**
     * The client's algorithm lists after the selected entry is removed: the selection moves to one
     * that is left, and every entry left is offered (the built-in ones have hidden, empty names).
     */
    @Test
    void removingTheSelectedAlgorithmOffersTheOnesLeft() {
        AlgorithmRegistry registry = new AlgorithmRegistry();
        registry.registerMac("hmac-md5", "HmacMD5", 16);
        registry.setSelectedMac("hmac-md5");
        registry.removeMac("hmac-md5");
        assertArrayEquals(new String[] {""}, registry.listMacNames().getNames());
        registry.registerKeyExchange("dh-group14", DefaultKeyExchange.class);
        registry.setSelectedKeyExchange("dh-group14");
        registry.removeKeyExchange("dh-group14");
        assertArrayEquals(new String[] {""}, registry.listKeyExchangeNames().getNames());
        registry.registerCompression("zlib@local", SecondaryCompression.class);
        registry.setSelectedCompression("zlib@local");
        registry.removeCompression("zlib@local");
        assertArrayEquals(new String[] {""}, registry.listCompressionNames().getNames());
        registry.registerKeyClass("ssh-ed", PrimaryHostKeyAlgorithm.class);
        registry.setSelectedKey("ssh-ed");
        registry.removeKeyClass("ssh-ed");
        assertArrayEquals(new String[] {""}, registry.listKeyNames().getNames());
        registry.addLanguage("en");
        registry.addLanguage("de");
        registry.removeLanguage("en");
        assertArrayEquals(new String[] {"de"}, registry.listLanguages().getNames());
    }

    /** The payload of the next packet, its message number first. */
    private static DataInputStream next(SessionState2 wire, InputStream in) throws IOException {
        return new DataInputStream(new ByteArrayInputStream(wire.readPacket(in)));
    }

    /** The data of an SSH_MSG_CHANNEL_DATA to the client's channel 7. */
    private static byte[] data(DataInputStream message) throws IOException {
        assertEquals(94, message.readUnsignedByte());
        assertEquals(7, message.readInt());
        byte[] data = new byte[message.readInt()];
        message.readFully(data);
        return data;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }

    private static byte[] message(int type, byte[]... fields) {
        return concat(new byte[] {(byte) type}, concat(fields));
    }

    /** An SFTP packet: its length, then its type and fields. */
    private static byte[] sftp(int type, byte[]... fields) {
        byte[] body = message(type, fields);
        return concat(uint(body.length), body);
    }

    private static byte[] uint(long value) {
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    private static byte[] string(String text) {
        return string(text.getBytes(StandardCharsets.US_ASCII));
    }

    private static byte[] string(byte[] bytes) {
        return concat(uint(bytes.length), bytes);
    }

    /** Opens plain sockets and keeps every byte the server sends. */
    private static final class RecordingSocketFactory implements SocketFactory {
        private final ByteArrayOutputStream received;

        RecordingSocketFactory(ByteArrayOutputStream received) {
            this.received = received;
        }

        public Socket createSocket(String host, int port) throws IOException {
            return new Socket(host, port);
        }

        public InputStream getInputStream(Socket socket) throws IOException {
            return new FilterInputStream(socket.getInputStream()) {
                public int read() throws IOException {
                    int b = super.read();
                    if (b >= 0) received.write(b);
                    return b;
                }

                public int read(byte[] buffer, int offset, int length) throws IOException {
                    int n = super.read(buffer, offset, length);
                    if (n > 0) received.write(buffer, offset, n);
                    return n;
                }
            };
        }

        public OutputStream getOutputStream(Socket socket) throws IOException {
            return socket.getOutputStream();
        }
    }
}
