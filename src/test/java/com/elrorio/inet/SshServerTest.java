package com.elrorio.inet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.elrorio.inet.util.connection.PassiveSocketConnector;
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

    @Test
    void keyExchangeStopsAtItsHiddenGroupPrime() {
        // The Diffie-Hellman group's prime is a hidden string: the key exchange the server
        // registers can't load, so no key exchange can be offered.
        ExceptionInInitializerError stop = assertThrows(ExceptionInInitializerError.class,
                () -> new DhKeyExchangeHandler(DhKeyExchangeHandler.PRIME, DhKeyExchangeHandler.GENERATOR, ""));
        assertTrue(stop.getCause() instanceof NumberFormatException, String.valueOf(stop.getCause()));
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
