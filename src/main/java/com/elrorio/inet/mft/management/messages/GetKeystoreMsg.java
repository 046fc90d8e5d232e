/*
 * Defines a management message that carries only its id, along with its serializer and a handler
 * callback. An outgoing instance gets its id from a GetIdRequest fired on the session. The nested
 * Assembler rebuilds incoming instances from a session and an id it is handed, writing and reading
 * no payload bytes. The name and parameter text come from a static string table built at class
 * load by toXorChars followed by xorDecode, and accept passes the message to a handler
 * implementing the nested Handler interface.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetKeystoreMsg extends ManagerMsg {

    /**
     * Fires a GetIdRequest and uses the id it returns, so each outgoing message costs one request
     * on the session before the object exists.
     */
    public static GetKeystoreMsg createOutgoing(Session session) {
        return new GetKeystoreMsg(session, new GetIdRequest(session).fire().getId());
    }

    /**
     * Assembler.restore calls this directly for incoming messages, where the id is supplied
     * instead of being requested.
     */
    public GetKeystoreMsg(Session session, long id) {
        super(session, id);
    }

    @Override public String getName() {
        return strings[0];
    }

    @Override public String getParametersString() {
        // Appends the numeric id to the second table entry, so id 42 yields that entry followed by
        // "42".
        return strings[1] + id;
    }

    /**
     * The cast throws ClassCastException when the handler does not implement
     * GetKeystoreMsg.Handler, so only such handlers may be offered this message.
     */
    @Override protected void accept(EventHandler handler) {
        ((GetKeystoreMsg.Handler) handler).handle(this);
    }

    /**
     * Filled once during static initialization, before any instance method can read it; getName
     * uses index 0 and getParametersString uses index 1.
     */
    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    /**
     * Only input of exactly one character gets an extra XOR with 0x13 before xorDecode; other
     * lengths pass through unchanged, and toCharArray yields a fresh array, so the literal itself
     * is never altered.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x13;
        }
        return chars;
    }

    // Decodes the obfuscated string constants with a repeating five-value key.
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles every five positions: index 0 uses 15, index 7 gives 7 % 5 = 2 and
            // uses 85, and index 9 gives 4 and takes the default 19.
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the pooled instance for the decoded text.
        return new String(chars).intern();
    }

    /**
     * Serializer registered under message type 13; store writes nothing and restore reads nothing,
     * so both directions agree on an empty body.
     */
    public static class Assembler implements ManagerMsgAssembler {

        @Override public int getMessageType() {
            return 13;
        }

        @Override public Class getMessageClass() {
            return GetKeystoreMsg.class;
        }

        /**
         * Checks that the message's class is exactly GetKeystoreMsg, with messageLabel as the
         * check's label, and leaves the stream untouched.
         */
        @Override public void store(ManagerMsg message, OutputStream stream) throws IOException {
            Assert.areEqual(getMessageClass(), message.getClass(), messageLabel);
        }

        /**
         * The stream is ignored because store writes no body.
         */
        @Override public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
            return new GetKeystoreMsg(session, id);
        }

        /**
         * Decoded with the Assembler's own key cycle and single-character mask, which differ from
         * those of the outer class.
         */
        private static final String messageLabel = xorDecode(toXorChars(""));

        private static char[] toXorChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x34;
            }
            return chars;
        }

        // Decodes the obfuscated string constant with a repeating five-value key.
        private static String xorDecode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 79;
                        break;
                    case 1:
                        key = 28;
                        break;
                    case 2:
                        key = 78;
                        break;
                    case 3:
                        key = 61;
                        break;
                    default:
                        key = 52;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    /**
     * accept is the caller shown here, so implementing this interface is what lets a handler
     * receive GetKeystoreMsg.
     */
    public interface Handler extends EventHandler {
        void handle(GetKeystoreMsg message);
    }
}
