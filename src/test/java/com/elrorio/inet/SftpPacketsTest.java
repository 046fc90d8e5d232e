package com.elrorio.inet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.RsaKey;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.task.MultiThreadedExecutor;

/**
 * The packets of the SFTP subsystem (draft-ietf-secsh-filexfer, version 3) as the session's packet
 * channel reads and writes them with the codecs its handlers attach, a client's raw bytes on the
 * other end of a loopback socket.
 */
class SftpPacketsTest {

    @TempDir
    Path temp;

    /**
     * The subsystem's channel session as the SSH server's connection service hands it on: the
     * pipeline of the server's SFTP service (its three version routes) takes it, its task reads the
     * client's opening packet, the route of the version agreed on binds its handlers, and each request
     * reaches its handler and is answered from the user's file system.
     */
    @Test
    void subsystemAgreesOnAVersionAndAnswersFromTheFileSystem() throws Exception {
        Files.write(temp.resolve("readme.txt"), "hello".getBytes(StandardCharsets.US_ASCII));
        VirtualFileSystem vfs = new RsaKey(Collections.<VirtualFile>singletonList(new LocalVirtualFile(
                new VirtualLocalFileDescriptor("/", new AccessPermissions(), temp.toString(), true))));
        ConnectionHandler pipeline = new ConnectionHandler();
        pipeline.bind(RouteRequest.class, SubsystemRoute.instance());
        pipeline.bind(RouteRequest.class, ExecRoute.instance());
        pipeline.bind(RouteRequest.class, ShellRoute.instance());

        // version 2 answers with a plain status and goes on: SSH_FXP_OPENDIR gets FAILURE, as its
        // path's charset name is a hidden (empty) string; SSH_FXP_STAT of a path the file system
        // doesn't have gets NO_SUCH_FILE
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                Socket client = new Socket(listener.getInetAddress(), listener.getLocalPort());
                Socket server = listener.accept()) {
            startSubsystem(pipeline, server, vfs);
            DataOutputStream wire = new DataOutputStream(client.getOutputStream());
            DataInputStream in = new DataInputStream(client.getInputStream());
            send(wire, 1, 2, null);
            assertVersion(in, 2);
            send(wire, 11, 1, "/".getBytes(StandardCharsets.US_ASCII));
            assertStatus(in, 1, 4);
            send(wire, 17, 2, "/missing.txt".getBytes(StandardCharsets.US_ASCII));
            assertStatus(in, 2, 2);
        }

        // a client asking for version 6 gets the highest route below it, version 3
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                Socket client = new Socket(listener.getInetAddress(), listener.getLocalPort());
                Socket server = listener.accept()) {
            Session session = startSubsystem(pipeline, server, vfs);
            DataOutputStream wire = new DataOutputStream(client.getOutputStream());
            DataInputStream in = new DataInputStream(client.getInputStream());
            send(wire, 1, 6, null);
            assertVersion(in, 3);
            send(wire, 17, 1, "/missing.txt".getBytes(StandardCharsets.US_ASCII));
            assertStatus(in, 1, 2);
            // SSH_FXP_READDIR of the root's listing (as SSH_FXP_OPENDIR makes it) takes its first
            // batch, but the names' charset name is hidden, and so is that of version 3's status
            // message: no reply can be written and the session ends
            byte[] root = ListingEncoder.encode(session,
                    new FileInfoBatchSource(session, new Account(), vfs.listFiles("/"), vfs.getFile("/")));
            send(wire, 12, 2, root);
            assertEquals(-1, in.read());
        }
    }

    /**
     * SSH_FXP_READ answers the blocks of the open file's handle (as SSH_FXP_OPEN makes it) at their
     * offsets, an offset before the last block's too (a retried request). SSH_FXP_REMOVE looks the path up in the user's file system, but the session keeps the
     * account and the file system under attribute names that are both hidden (empty), so the account
     * it asks for is the file system: the file stays, and the failure status carries a message whose
     * charset name is hidden too, so no reply can be written and the session ends.
     */
    @Test
    void readAnswersTheOpenFilesBlocksAndRemoveStopsAtTheAccountsHiddenAttributeName() throws Exception {
        Path file = Files.write(temp.resolve("readme.txt"), "hello".getBytes(StandardCharsets.US_ASCII));
        VirtualFileSystem vfs = new RsaKey(Collections.<VirtualFile>singletonList(new LocalVirtualFile(
                new VirtualLocalFileDescriptor("/", new AccessPermissions(), temp.toString(), true))));
        ConnectionHandler pipeline = new ConnectionHandler();
        pipeline.bind(RouteRequest.class, ExecRoute.instance());
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                Socket client = new Socket(listener.getInetAddress(), listener.getLocalPort());
                Socket server = listener.accept()) {
            Session session = startSubsystem(pipeline, server, vfs);
            DataOutputStream wire = new DataOutputStream(client.getOutputStream());
            DataInputStream in = new DataInputStream(client.getInputStream());
            send(wire, 1, 2, null);
            assertVersion(in, 2);
            byte[] handle = ListingEncoder.createHandle(session,
                    VirtualFileStream.open(session, new Account(), vfs.getFile("/readme.txt")));
            assertData(wire, in, 1, handle, 0, 3, "hel");
            assertData(wire, in, 2, handle, 0, 3, "hel");
            assertData(wire, in, 3, handle, 3, 100, "lo");
            assertData(wire, in, 4, handle, 1, 2, "el");
            send(wire, 13, 5, "/readme.txt".getBytes(StandardCharsets.US_ASCII));
            assertEquals(-1, in.read());
            assertTrue(Files.exists(file));
        }
    }

    /**
     * Packets the server takes no request from are answered as unsupported: the extended request
     * (it knows no extension), the handle and names replies a client has no business sending, and a
     * type no codec knows. That status carries a message whose charset name is hidden, so no reply can
     * be written and the session ends.
     */
    @Test
    void packetsTheServerTakesNoRequestFromAreAnsweredUnsupported() throws Exception {
        byte[] name = "x".getBytes(StandardCharsets.US_ASCII);
        RequestHandler4 route = SubsystemRoute.instance();
        assertStopsIn(stopOf(route, 3, 200, session -> name), StartHandler.class, "sendCompletion");
        assertStopsIn(stopOf(route, 3, 102, session -> name), StartupHandler.class, "respond");
        assertStopsIn(stopOf(route, 3, 104, session -> new byte[0]), ServiceRegistrar.class, "registerService");
        assertStopsIn(stopOf(route, 3, 99, session -> name), HandlerRegistrar.class, "execute");
    }

    /**
     * Agrees on a version with the route, sends one request (id 1, the string the session gives) and
     * waits for the session to end.
     * @return the error that ended it, as the session's task or route logs it
     */
    private Throwable stopOf(RequestHandler4 route, int version, int type, RequestString request) throws Exception {
        ConnectionHandler pipeline = new ConnectionHandler();
        pipeline.bind(RouteRequest.class, route);
        List<Throwable> logged = new CopyOnWriteArrayList<>();
        Handler capture = new Handler() {
            public void publish(LogRecord record) {
                if (record.getThrown() != null) {
                    logged.add(record.getThrown());
                }
            }

            public void flush() {
            }

            public void close() {
            }
        };
        Logger root = Logger.getLogger("");
        Level level = root.getLevel();
        root.setLevel(Level.FINE);
        root.addHandler(capture);
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                Socket client = new Socket(listener.getInetAddress(), listener.getLocalPort());
                Socket server = listener.accept()) {
            client.setSoTimeout(10000);
            Session session = startSubsystem(pipeline, server, fileSystem());
            DataOutputStream wire = new DataOutputStream(client.getOutputStream());
            DataInputStream in = new DataInputStream(client.getInputStream());
            send(wire, 1, version, null);
            assertVersion(in, version);
            send(wire, type, 1, request.of(session));
            assertEquals(-1, in.read());
        } finally {
            root.removeHandler(capture);
            root.setLevel(level);
        }
        assertFalse(logged.isEmpty());
        return logged.get(0);
    }

    /** The string of a request, made for the session it is sent on. */
    private interface RequestString {
        byte[] of(Session session) throws Exception;
    }

    /** Asserts that the error was thrown in (or under) the method of the class. */
    private static void assertStopsIn(Throwable stop, Class<?> type, String method) {
        assertTrue(Arrays.stream(stop.getStackTrace()).anyMatch(
                frame -> frame.getClassName().equals(type.getName()) && frame.getMethodName().equals(method)),
                String.valueOf(stop));
    }

    private VirtualFileSystem fileSystem() {
        return new RsaKey(Collections.<VirtualFile>singletonList(new LocalVirtualFile(
                new VirtualLocalFileDescriptor("/", new AccessPermissions(), temp.toString(), true))));
    }

    /** Sends an SSH_FXP_READ and reads the SSH_FXP_DATA that answers it. */
    private static void assertData(DataOutputStream wire, DataInputStream in, int id, byte[] handle, long offset,
            int length, String data) throws Exception {
        wire.writeInt(21 + handle.length);
        wire.writeByte(5);
        wire.writeInt(id);
        wire.writeInt(handle.length);
        wire.write(handle);
        wire.writeLong(offset);
        wire.writeInt(length);
        wire.flush();
        assertEquals(9 + data.length(), in.readInt());
        assertEquals(103, in.readUnsignedByte());
        assertEquals(id, in.readInt());
        assertEquals(data.length(), in.readInt());
        byte[] block = new byte[data.length()];
        in.readFully(block);
        assertEquals(data, new String(block, StandardCharsets.US_ASCII));
    }

    /** Hands a channel session to the pipeline and runs it, as the connection service does. */
    private static Session startSubsystem(ConnectionHandler pipeline, Socket server, VirtualFileSystem vfs) {
        Session session = new ContextHandle(new CommonEventContext("sftp", null), new SocketConnection(server), true);
        SessionAttributes.setQuota(vfs, session);
        pipeline.accept(session);
        new MultiThreadedExecutor(true).addTask(new ConnectionTask2(session));
        return session;
    }

    private static void assertVersion(DataInputStream in, int version) throws Exception {
        assertEquals(5, in.readInt());
        assertEquals(2, in.readUnsignedByte());
        assertEquals(version, in.readInt());
    }

    /** Reads an SSH_FXP_STATUS: request id, code, then the message and language (hidden: empty). */
    private static void assertStatus(DataInputStream in, int id, int code) throws Exception {
        assertEquals(17, in.readInt());
        assertEquals(101, in.readUnsignedByte());
        assertEquals(id, in.readInt());
        assertEquals(code, in.readInt());
        assertEquals(0, in.readInt());
        assertEquals(0, in.readInt());
    }

    /** Writes a packet: type, then an int (request id or version), then a string if there is one. */
    private static void send(DataOutputStream wire, int type, int value, byte[] string) throws Exception {
        wire.writeInt(string == null ? 5 : 9 + string.length);
        wire.writeByte(type);
        wire.writeInt(value);
        if (string != null) {
            wire.writeInt(string.length);
            wire.write(string);
        }
        wire.flush();
    }

    @Test
    void openRequestAndItsRepliesTravelInTheDraftsLayout() throws Exception {
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                Socket client = new Socket(listener.getInetAddress(), listener.getLocalPort());
                Socket server = listener.accept()) {
            Session session = new ContextHandle(new CommonEventContext("sftp", null), new SocketConnection(server), false);
            new FileUploadHandler().handle(new BindEvent(session, session));
            new FileInfoHandler().handle(new BindEvent(session, session));
            MessageChannel2 channel = new MessageChannel2();

            // SSH_FXP_OPEN: id 7, "/up.txt", WRITE|CREAT|TRUNC, no attributes
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(body);
            out.writeByte(3);
            out.writeInt(7);
            out.writeInt(7);
            out.write("/up.txt".getBytes(StandardCharsets.US_ASCII));
            out.writeInt(0x02 | 0x08 | 0x10);
            out.writeInt(0);
            DataOutputStream wire = new DataOutputStream(client.getOutputStream());
            wire.writeInt(body.size());
            wire.write(body.toByteArray());
            wire.flush();

            FileDataRequest open = (FileDataRequest) channel.receive(session);
            assertEquals(7, open.getId());
            assertArrayEquals("/up.txt".getBytes(StandardCharsets.US_ASCII), open.getData());
            assertTrue(open.isFlag2Set() && open.isFlag8Set() && open.isFlag16Set() && !open.isFlag1Set());
            assertNull(open.getInfo().getSize());

            channel.send(new BinaryEvent2(session, 7, new byte[] {0, 0, 0, 1}));
            channel.send(new IndexedEvent(session, 8, 4));
            channel.send(new ItemArrayEvent(session, 9, new EncodedFileName[] {new EncodedFileName(
                    "a".getBytes(StandardCharsets.US_ASCII), "-rw a".getBytes(StandardCharsets.US_ASCII),
                    new FileAttributes(null, null, null, null, null, null, null))}));

            DataInputStream in = new DataInputStream(client.getInputStream());
            // SSH_FXP_HANDLE: length, type, id, string handle
            assertEquals(13, in.readInt());
            assertEquals(102, in.readUnsignedByte());
            assertEquals(7, in.readInt());
            assertEquals(4, in.readInt());
            assertEquals(1, in.readInt());
            // SSH_FXP_STATUS: id, code, empty message and language
            assertEquals(17, in.readInt());
            assertEquals(101, in.readUnsignedByte());
            assertEquals(8, in.readInt());
            assertEquals(4, in.readInt());
            assertEquals(0, in.readInt());
            assertEquals(0, in.readInt());
            // SSH_FXP_NAME: id, count, then name, long name and attribute flags
            assertEquals(27, in.readInt());
            assertEquals(104, in.readUnsignedByte());
            assertEquals(9, in.readInt());
            assertEquals(1, in.readInt());
            assertEquals(1, in.readInt());
            assertEquals('a', in.readUnsignedByte());
            assertEquals(5, in.readInt());
            in.readFully(new byte[5]);
            assertEquals(0, in.readInt());

            // a packet no handler attached a codec for is kept as it came
            wire.writeInt(9);
            wire.writeByte(19);
            wire.writeInt(10);
            wire.writeInt(0);
            wire.flush();
            ChannelChunk unknown = (ChannelChunk) channel.receive(session);
            assertEquals(10, unknown.getId());
            assertEquals(19, unknown.getChannel());
        }
    }
}
