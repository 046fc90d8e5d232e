/*
 * Defines a management message that carries only its id, together with its serializer and handler
 * interface. A new outgoing message fires a GetIdRequest on the session to get its id, while the
 * Assembler builds incoming messages from an id it is given and moves no body bytes. Unlike its
 * sibling message classes, this one takes its name from index 1 of its decoded string table and
 * its parameter prefix from index 0. accept forwards the message to a
 * GetManagerConfigurationMsg.Handler.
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

public class GetManagerConfigurationMsg extends ManagerMsg {

    /**
     * The id comes from a GetIdRequest fired synchronously on the session.
     */
    public static GetManagerConfigurationMsg createOutgoing(Session session) {
        return new GetManagerConfigurationMsg(session, new GetIdRequest(session).fire().getId());
    }

    /**
     * Called directly when an id is already known, as in Assembler.restore.
     */
    public GetManagerConfigurationMsg(Session session, long id) {
        super(session, id);
    }

    @Override public String getName() {
        // Reads index 1 here, while getParametersString reads index 0; the table order must stay
        // in step with both methods.
        return strings[1];
    }

    @Override public String getParametersString() {
        // Table entry 0 followed by the id, e.g. that entry plus "12" for id 12.
        return strings[0] + id;
    }

    /**
     * Handlers that do not implement GetManagerConfigurationMsg.Handler make this cast throw
     * ClassCastException.
     */
    @Override protected void accept(EventHandler handler) {
        ((GetManagerConfigurationMsg.Handler) handler).handle(this);
    }

    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    /**
     * Masks the character with 0x54 only when the input is exactly one character long.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x54;
        }
        return chars;
    }

    // Decodes the obfuscated string constants with a repeating five-value key.
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends on the index modulo five: index 2 uses 47, and index 4 or 9 falls to
            // the default 84.
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Serializer for message type 7; store and restore move no bytes, so the body is empty.
     */
    public static class Assembler implements ManagerMsgAssembler {

        @Override public int getMessageType() {
            return 7;
        }

        @Override public Class getMessageClass() {
            return GetManagerConfigurationMsg.class;
        }

        @Override public void store(ManagerMsg message, OutputStream stream) throws IOException {
            // Enforces an exact class match against GetManagerConfigurationMsg, labelled with
            // messageLabel, and writes nothing.
            Assert.areEqual(getMessageClass(), message.getClass(), messageLabel);
        }

        @Override public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
            // Reads nothing, matching the empty body store produces.
            return new GetManagerConfigurationMsg(session, id);
        }

        /**
         * Computed when the Assembler class loads, with its own key cycle.
         */
        private static final String messageLabel = xorDecode(toXorChars(""));

        private static char[] toXorChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                // Single-character input is masked with 4 here.
                chars[0] ^= 4;
            }
            return chars;
        }

        // Decodes the obfuscated string constant with a repeating five-value key.
        private static String xorDecode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                // Positions 3 and 4 share key 4; the cycle is 115, 50, 46, 4, 4.
                switch (i % 5) {
                    case 0:
                        key = 115;
                        break;
                    case 1:
                        key = 50;
                        break;
                    case 2:
                        key = 46;
                        break;
                    case 3:
                        key = 4;
                        break;
                    default:
                        key = 4;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    /**
     * The only method accept uses to deliver this message.
     */
    public interface Handler extends EventHandler {
        void handle(GetManagerConfigurationMsg message);
    }
}
