/*
 * An acknowledgement manager message with only a session and an id. It can be dispatched in two
 * ways. accept(EventHandler) passes it to an OkMsg.Handler. accept(MessageHandler, MessageChannel)
 * passes it, together with the channel, to an OKMessageHandler. Each cast throws
 * ClassCastException if the handler implements the wrong interface.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.util.event.EventHandler;

public class OkMsg extends ManagerMsg {

    public OkMsg(Session session, long id) {
        super(session, id);
    }

    /**
     * The channel is passed through unchanged, and any exception the handler throws propagates to
     * the caller.
     */
    public void accept(MessageHandler h, MessageChannel c) throws Exception {
        ((OKMessageHandler) h).handle(this, c);
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // A constant prefix followed by the id. The message has no other fields to show.
        return strings[0] + id;
    }

    protected void accept(EventHandler h) {
        ((Handler) h).handle(this);
    }

    private static final String strings[] = {
        decode(xorChars("")), decode(xorChars(""))
    };

    // Strings shorter than two chars get an extra XOR on the first char.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-char array gets this extra XOR before decode.
            chars[0] ^= 0x63;
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value repeating key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 121; break;
                case 1: key = 5; break;
                case 2: key = 107; break;
                case 3: key = 93; break;
                default: key = 99; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(OkMsg message);
    }

    /**
     * Extends ManagerMsg.MessageHandler so that an instance can be passed to the two-argument
     * accept, which then casts it back.
     */
    public interface OKMessageHandler extends ManagerMsg.MessageHandler {
        void handle(OkMsg message, MessageChannel channel) throws Exception;
    }
}
