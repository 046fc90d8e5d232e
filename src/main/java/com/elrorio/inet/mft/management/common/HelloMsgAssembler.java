/*
 * Converts HelloMsg to and from wire type 1. store writes no body bytes and only asserts that the
 * message class is exactly HelloMsg. restore reads nothing from the stream and rebuilds the
 * message from the session and the id that MessageChannel has already parsed. MessageChannel finds
 * this assembler as a session attribute, keyed by message class when writing and by type code when
 * reading.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HelloMsgAssembler implements ManagerMsgAssembler {

    private static final String assertMessage = decode(xorChars(""));

    public int getMessageType() {
        // MessageChannel writes this code after the length header and uses it on read to find this
        // assembler. OkMsgAssembler uses 3.
        return 1;
    }

    public Class getMessageClass() {
        return HelloMsg.class;
    }

    public void store(ManagerMsg m, OutputStream out) throws IOException {
        // This compares with getClass equality, so an instance of a HelloMsg subclass fails the
        // assertion.
        Assert.areEqual(getMessageClass(), m.getClass(), assertMessage);
    }

    public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
        // The body is empty, so in is left untouched and the next frame starts right after the id.
        return HelloMsg.createIncoming(session, id);
    }

    // Strings shorter than two chars get an extra XOR on the first char.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x40;
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value repeating key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 90; break;
                case 1: key = 64; break;
                case 2: key = 76; break;
                case 3: key = 95; break;
                default: key = 64; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
