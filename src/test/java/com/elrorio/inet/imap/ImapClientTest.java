package com.elrorio.inet.imap;

import org.junit.jupiter.api.Test;
import sun.reflect.ReflectionFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Folder commands, begun behind the IMAP client's licence check (which refuses every client, as
 * it does the SMTP client's): the client is taken as the check would leave it, over streams in place
 * of a connection. The command words and the line end are hidden strings, so only the tag and the folder name are sent.
 */
class ImapClientTest {

    @Test
    void folderNameGoesAsAQuotedStringOrNotAtAll() throws Exception {
        ImapClient client = (ImapClient) ReflectionFactory.getReflectionFactory()
                .newConstructorForSerialization(ImapClient.class, Object.class.getDeclaredConstructor()).newInstance();
        client.listeners = new Vector();
        client.inputStream = new BufferedInputStream(new ByteArrayInputStream("* ok\r\n0 OK\r\n".getBytes(StandardCharsets.US_ASCII)));
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        client.outputStream = new BufferedOutputStream(sent);

        client.createFolder("Sent \"old\" a\\b");

        assertEquals("0 \"Sent \\\"old\\\" a\\\\b\"", sent.toString(StandardCharsets.US_ASCII));
        // a line break can't be part of a quoted string: the name is refused, nothing more is sent
        assertThrows(ImapException.class, () -> client.selectFolder("Old\r\nMail"));
        assertEquals(21, sent.size());
    }
}
