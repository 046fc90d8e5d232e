/*
 * A manager message with only a session and an id, and an empty parameters string. An outgoing
 * hello draws a fresh id by firing a GetIdRequest. An incoming hello takes the id that was already
 * read from the frame, as HelloMsgAssembler.restore does. accept ignores the handler it is given.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.util.event.EventHandler;

public class HelloMsg extends ManagerMsg {

    /**
     * Built once when the class loads: xorChars runs on the constant, then decode, and the result
     * is interned.
     */
    private static final String name = decode(xorChars(""));

    public static HelloMsg createIncoming(Session session, long id) {
        return new HelloMsg(session, id);
    }

    public static HelloMsg createOutgoing(Session session) {
        // fire() asserts that some handler supplied an id before getId() reads it, so a session
        // with no id handler fails here.
        return new HelloMsg(session, new GetIdRequest(session).fire().getId());
    }

    public HelloMsg(Session session, long id) {
        super(session, id);
    }

    public String getName() {
        return name;
    }

    public String getParametersString() {
        return "";
    }

    protected void accept(EventHandler h) {
    }

    // Strings shorter than two chars get an extra XOR on the first char.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-char array gets this extra XOR. Longer arrays reach decode unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x51;
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value repeating key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 72; break;
                case 1: key = 42; break;
                case 2: key = 125; break;
                case 3: key = 72; break;
                default: key = 81; break;
            }
            // XOR with a key below 128 changes only the low bits of the char, so the cast back to
            // char keeps the whole result.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
