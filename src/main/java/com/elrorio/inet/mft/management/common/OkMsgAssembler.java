/*
 * Converts OkMsg to and from wire type 3. store writes no body and only asserts that the message
 * is exactly an OkMsg. restore reads nothing and builds a new OkMsg from the session and the id
 * that MessageChannel has already parsed.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OkMsgAssembler implements ManagerMsgAssembler {

    private static final String assertMessage = decode(xorChars(""));

    public int getMessageType() {
        // Must differ from HelloMsgAssembler's 1, because reads look up the assembler by this
        // code.
        return 3;
    }

    public Class getMessageClass() {
        return OkMsg.class;
    }

    public void store(ManagerMsg m, OutputStream out) throws IOException {
        // This compares with getClass equality, so an instance of an OkMsg subclass fails the
        // assertion.
        Assert.areEqual(getMessageClass(), m.getClass(), assertMessage);
    }

    public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
        // The body is empty, so in is not read and the stream stays at the end of the frame.
        return new OkMsg(session, id);
    }

    // Strings shorter than two chars get an extra XOR on the first char.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3f;
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value repeating key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 55; break;
                case 1: key = 93; break;
                case 2: key = 58; break;
                case 3: key = 54; break;
                default: key = 63; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
