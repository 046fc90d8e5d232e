package com.elrorio.inet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.CommonEventContext;

/**
 * The packets of the SFTP subsystem (draft-ietf-secsh-filexfer, version 3) as the session's packet
 * channel reads and writes them with the codecs its handlers attach, a client's raw bytes on the
 * other end of a loopback socket.
 */
class SftpPacketsTest {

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
