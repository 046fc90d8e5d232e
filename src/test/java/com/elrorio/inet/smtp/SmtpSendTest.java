package com.elrorio.inet.smtp;

import com.elrorio.inet.EmailValidator;
import com.elrorio.inet.MailAddressParser;
import com.elrorio.inet.MailMessage;
import com.elrorio.inet.ftp.FtpClient;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.keystore.TestKeys;
import org.junit.jupiter.api.Test;
import sun.reflect.ReflectionFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Sending mail, begun behind the SMTP client's licence check (which refuses every client: see
 * {@link LicenceCheckTest}): the client is taken as the check would leave it, and set up as the
 * workflow's send action sets it up, against a small SMTP peer on loopback.
 */
class SmtpSendTest {

    /**
     * Over SSL from the start (the client's default mode; its SSL context trusts the peer's key): the
     * client shakes hands with the peer, then stops where it reads the greeting in a hidden charset
     * ({@code SmtpClient.connect}), before STARTTLS or sending could be reached.
     */
    @Test
    void clientOverSslShakesHandsAndStopsAtItsHiddenCharsetName() throws Exception {
        KeyStore keys = KeyStore.getInstance("JKS");
        keys.load(null, null);
        keys.setKeyEntry("peer", TestKeys.KEY_PAIR.getPrivate(), "pw".toCharArray(), new Certificate[] {TestKeys.CERTIFICATE});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "pw".toCharArray());
        SSLContext peerContext = SSLContext.getInstance("TLS");
        peerContext.init(keyManagers.getKeyManagers(), null, null);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, new TrustManager[] {new X509TrustManager() {
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                if (!TestKeys.CERTIFICATE.equals(chain[0])) {
                    throw new CertificateException(chain[0].getSubjectX500Principal().getName());
                }
            }

            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                throw new CertificateException();
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        try (SSLServerSocket peer = (SSLServerSocket) peerContext.getServerSocketFactory()
                .createServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<String> handshake = CompletableFuture.supplyAsync(() -> {
                try (SSLSocket accepted = (SSLSocket) peer.accept()) {
                    accepted.startHandshake();
                    accepted.getOutputStream().write("220 peer ESMTP\r\n".getBytes(StandardCharsets.US_ASCII));
                    return accepted.getSession().getProtocol();
                } catch (Exception e) {
                    return e.toString();
                }
            });
            SmtpClient client = (SmtpClient) ReflectionFactory.getReflectionFactory()
                    .newConstructorForSerialization(SmtpClient.class, Object.class.getDeclaredConstructor()).newInstance();
            client.setHost("127.0.0.1");
            client.setPort(peer.getLocalPort());
            client.setTimeout(5000);
            client.setMode(SmtpClient.MODE_DIRECT);
            client.setSslContext(clientContext);

            FtpException stop = assertThrows(FtpException.class, client::connect);

            assertTrue(handshake.get(10, TimeUnit.SECONDS).startsWith("TLS"));
            assertInstanceOf(UnsupportedEncodingException.class, stop.getCause());
            assertEquals("", stop.getCause().getMessage());
        }
    }

    @Test
    void theRecipientsTextGivesOneMailboxEach() {
        List<EmailValidator> mailboxes = Collections.list(
                new MailAddressParser("Bob <bob@example.org>, \"Doe, Jane\" <jane@example.org>,, carol@example.org").getAddresses());
        List<String> addresses = new ArrayList<>();
        for (EmailValidator mailbox : mailboxes) {
            addresses.add(mailbox.getAddress());
        }
        assertEquals(List.of("bob@example.org", "jane@example.org", "carol@example.org"), addresses);
        assertEquals("Doe, Jane", mailboxes.get(1).getDisplayName());
        assertFalse(new MailAddressParser(null).getAddresses().hasMoreElements());
    }

    /**
     * The plain client sends a message to given addresses, then one to its own header's, to a peer that
     * answers nothing (a reply line would meet a hidden prefix). The commands' names, the line end and the
     * header names are hidden strings: the peer gets bare addresses on one line, and each message names
     * its sender, then its recipient three times (To, Cc and Bcc being one header), then stops at its
     * hidden charset.
     */
    @Test
    void aLaterMessageGoesToItsOwnRecipients() throws Exception {
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<List<String>> received = CompletableFuture.supplyAsync(() -> {
                List<String> lines = new ArrayList<>();
                try (Socket accepted = peer.accept()) {
                    accepted.shutdownOutput();
                    BufferedReader in = new BufferedReader(new InputStreamReader(accepted.getInputStream(), StandardCharsets.US_ASCII));
                    for (String line; (line = in.readLine()) != null;) {
                        lines.add(line);
                    }
                } catch (Exception e) {
                    lines.add(e.toString());
                }
                return lines;
            });
            FtpClient client = (FtpClient) ReflectionFactory.getReflectionFactory()
                    .newConstructorForSerialization(FtpClient.class, Object.class.getDeclaredConstructor()).newInstance();
            Socket socket = new Socket(InetAddress.getLoopbackAddress(), peer.getLocalPort());
            set(client, "listeners", new Vector<>());
            set(client, "socket", socket);
            set(client, "input", new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII)));
            set(client, "output", new BufferedOutputStream(socket.getOutputStream()));
            MailMessage first = new MailMessage(new byte[0]);
            first.setTo("bob@example.org");
            MailMessage second = new MailMessage(new byte[0]);
            second.setTo("carol@example.org");

            assertThrows(FtpException.class, () -> client.sendMessageTo(first, "alice@example.org", "bob@example.org"));
            assertThrows(FtpException.class, () -> client.sendMessage(second));
            client.disconnect();

            assertEquals(List.of("alice@example.org" + "bob@example.org".repeat(3) + "carol@example.org".repeat(4)),
                    received.get(10, TimeUnit.SECONDS));
        }
    }

    /** What a field of the plain client's holds once it has connected (its connection stops at a hidden property name). */
    private static void set(FtpClient client, String name, Object value) throws Exception {
        Field field = FtpClient.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(client, value);
    }
}
