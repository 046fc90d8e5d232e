package com.elrorio.inet.mime;

import com.elrorio.inet.MailMessage;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * A message the mail clients receive is parsed from its bytes (no licence check on that path) and
 * saved by the e-mail workflow through {@link MailMessage#serialize()}. The separator between the
 * headers and the body and the header names are hidden strings, so the parse finds neither: the
 * message keeps its bytes and saves them unchanged.
 */
class ReceivedMessageTest {

    private static final byte[] RECEIVED = ("From: a@example.org\r\nTo: b@example.org\r\nSubject: Report\r\n"
        + "Content-Type: text/plain; charset=us-ascii\r\n\r\nline one\r\nline two\r\n").getBytes(StandardCharsets.US_ASCII);

    @Test
    void receivedMessageIsSavedAsReceived() throws Exception {
        MailMessage message = new MailMessage(RECEIVED.clone());

        assertArrayEquals(RECEIVED, message.serialize());
        // where the hidden separator stops the parse: no header, no body
        assertNull(message.getHeader("Subject"));
        assertNull(message.getBody());
    }
}
