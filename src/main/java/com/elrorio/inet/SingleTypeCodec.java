/*
 * Maps exchange method id 52 to EmptyRequest, which has no body. Write emits no bytes and read
 * consumes none, so the message is carried entirely by its id.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class handles the transformation from the EmptyRequest message to bytes,
 * and vice versa.
 * <p/>
 */
public final class SingleTypeCodec implements ExchangeMethod {
    private static final String strings =
            decodeString(stringToChars(""));
    public int getId() {
        return 52;
    }

    public Class[] getMessageClasses() {
        return new Class[]{EmptyRequest.class};
    }

    public void write(PendingMessage message, OutputStream outputStream)
            throws IOException {
        Class classOfMessage = message.getClass();
        // Only checks that the message's runtime class is exactly EmptyRequest, with strings as
        // the failure text; an instance of a subclass has a different Class object.
        Assert.areEqual(classOfMessage, EmptyRequest.class, strings);
    }

    public PendingMessage read(Session session, InputStream inputStream)
            throws IOException {
        // Returns a fresh request bound to the given session without touching the stream.
        return new EmptyRequest(session);
    }

    private static char[] stringToChars(String s) {
        char[] buf = s.toCharArray();
        
        if (buf.length == 1) {
            buf[0] = (char)(buf[0] ^ '+');
        }
        
        return buf;
    }

    /**
     * XORs each char with a position-based key that cycles every five chars, then interns the
     * result.
     */
    private static String decodeString(char[] buf) {
        int i = 0;
        int len = buf.length;
        while (i < len) {
            char key;
            switch (i % 5) {
                case 0: key = 'q'; break;
                case 1: key = '('; break;
                case 2: key = '\u0019'; break;
                case 3: key = 'l'; break;
                default: key = '+'; break;
            }
            buf[i] = (char)(buf[i] ^ key);
            i += 1;
        }
        
        return (new String(buf)).intern();
    }
}
