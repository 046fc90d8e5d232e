/*
 * Exchange method with id 21 for FlagCommand, a message with no body. write checks that the
 * message class is exactly FlagCommand and writes no bytes. read consumes nothing from the stream
 * and returns a new FlagCommand for the session.
 */
package com.elrorio.inet;


import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SimpleMessageCodec implements ExchangeMethod {

    private static final String message = decodeString(decodeChars(""));

    public int getId() {
        return 21;
    }

    public Class[] getMessageClasses() {
        return new Class[]{FlagCommand.class};
    }

    public void write(final PendingMessage msg, final OutputStream out) throws IOException {
        // The check compares exact classes, so a subclass of FlagCommand also fails it.
        Assert.areEqual(msg.getClass(), FlagCommand.class, message);
    }

    public PendingMessage read(final Session session, final InputStream in) throws IOException {
        // The stream is left untouched because the message carries no fields.
        return new FlagCommand(session);
    }

    /**
     * A one-character input gets an extra XOR with 1 before decodeString XORs each character by
     * its index modulo 5.
     */
    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 1;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int i = 0;
        int len = chars.length;
        while (i < len) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
