package com.elrorio.inet.smtp;

import com.elrorio.inet.EmailValidator;
import com.elrorio.inet.MailAddressParser;
import com.elrorio.inet.ftp.FtpException;
import org.junit.jupiter.api.Test;
import sun.reflect.ReflectionFactory;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Sending mail, begun behind the SMTP client's licence check (which refuses every client: see
 * {@link LicenceCheckTest}): the client is taken as the check would leave it, and set up as the
 * workflow's send action sets it up, against a small SMTP peer on loopback.
 */
class SmtpSendTest {

    @Test
    void clientSwitchingToTlsConnectsAndStopsAtItsHiddenCharsetName() throws Exception {
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            SmtpClient client = (SmtpClient) ReflectionFactory.getReflectionFactory()
                    .newConstructorForSerialization(SmtpClient.class, Object.class.getDeclaredConstructor()).newInstance();
            client.setHost("127.0.0.1");
            client.setPort(peer.getLocalPort());
            client.setTimeout(5000);
            client.setMode(SmtpClient.MODE_STARTTLS);
            FtpException stop = assertThrows(FtpException.class, client::connect);
            // the plain connection is open (the peer takes it) before the client reads the greeting in a hidden charset
            try (Socket accepted = peer.accept()) {
                accepted.getOutputStream().write("220 peer ESMTP\r\n".getBytes(StandardCharsets.US_ASCII));
            }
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
}
