package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ContextHandle;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DomainsMsg;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg;
import com.elrorio.inet.mft.management.messages.HeartBeatMsg;
import com.elrorio.inet.mft.management.messages.SetManagerConfigurationMsg;
import com.elrorio.inet.mft.management.server.ManagerServiceBase;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.CommonEventContext;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The management protocol's framing between the client's and the server's sessions: each
 * message goes as a length, its type, its id and the body its assembler writes.
 */
class ManagementProtocolTest {

    private static final ManagerMsgAssembler[] ASSEMBLERS = {new HelloMsgAssembler(), new PasswordMsgAssembler(),
            new OkMsgAssembler(), new ErrorMsgAssembler(), new HeartBeatMsg.Assembler(), new GetDomainsMsg.Assembler(),
            new DomainsMsg.Assembler(), new SetManagerConfigurationMsg.Assembler()};

    @Test
    void framesPassHiddenCharsetAndXmlNamesStopPasswordAndBodies() throws Exception {
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket socket = new Socket(listener.getInetAddress(), listener.getLocalPort());
             Socket accepted = listener.accept()) {
            Session server = session(accepted);
            Session client = session(socket);
            MessageChannel toClient = new MessageChannel();
            MessageChannel toServer = new MessageChannel();

            toClient.writeMessage(new HelloMsg(server, 1));
            assertEquals(HelloMsg.class, toServer.readMessage(client).getClass());
            // the password's character set is a hidden string: the password can't be written
            assertThrows(IOException.class, () -> toServer.writeMessage(new PasswordMsg(client, 2, "secret")));

            toServer.writeMessage(new HeartBeatMsg(client, 3));
            toServer.writeMessage(new GetDomainsMsg(client, 4));
            assertEquals(3, ((HeartBeatMsg) toClient.readMessage(server)).getId());
            assertEquals(4, ((GetDomainsMsg) toClient.readMessage(server)).getId());

            // bodies go as XML: they are written, but the reader's element names are hidden strings
            toClient.writeMessage(new DomainsMsg(server, 4, new DomainDescriptor[] {new DomainDescriptor("d1", "first")}));
            assertThrows(IOException.class, () -> toServer.readMessage(client));
            toServer.writeMessage(new SetManagerConfigurationMsg(client, 5,
                    new ManagerConfiguration("127.0.0.1", 20880, "pw", 1000L, true)));
            assertThrows(IOException.class, () -> toClient.readMessage(server));

            // each frame is read whole, so the next message still reads
            toClient.writeMessage(new OkMsg(server, 5));
            assertEquals(5, ((OkMsg) toServer.readMessage(client)).getId());
        }
    }

    @Test
    void unknownTypeKeepsOnlyItsPayload() throws Exception {
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket socket = new Socket(listener.getInetAddress(), listener.getLocalPort());
             Socket accepted = listener.accept()) {
            // length 10, type 999, id 7, payload 1 2
            socket.getOutputStream().write(new byte[] {0, 0, 0, 10, 0, 0, 3, (byte) 0xE7, 0, 0, 0, 7, 1, 2});
            ManagerMsgUnknown message = (ManagerMsgUnknown) new MessageChannel().readMessage(session(accepted));
            assertEquals(999, message.getType());
            assertEquals(7, message.getId());
            assertArrayEquals(new byte[] {1, 2}, message.getData());
        }
    }

    @Test
    void descriptorsWithoutValuesHashAndCompare() {
        Set<Object> set = new HashSet<>(List.of(new DBLogServiceDescriptor(), new FileStoreServiceDescriptor(), new FtpServiceDescriptor()));
        assertTrue(set.contains(new FtpServiceDescriptor()));
        assertFalse(new FileStoreServiceDescriptor().equals(new FileStoreServiceDescriptor("/data")));
        assertFalse(new DBLogServiceDescriptor().equals(new DBLogServiceDescriptor("jdbc:x", "", "", 1, 1L)));
    }

    private static Session session(Socket socket) {
        Session session = new ContextHandle(new CommonEventContext("manager", null), new SocketConnection(socket), false);
        ManagerServiceBase.registerAssemblers(session, ASSEMBLERS);
        return session;
    }
}
