/*
 * Defines a management message that carries only its id, with the serializer and handler interface
 * that go with it. createOutgoing obtains the id by firing a GetIdRequest on the session. The
 * Assembler recreates incoming messages from a given session and id and exchanges no body bytes. A
 * two-entry string table decoded at class load supplies the name and the parameter prefix, and
 * accept sends the message to a GetSearchingServiceConfigurationMsg.Handler.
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

public class GetSearchingServiceConfigurationMsg extends ManagerMsg {

    /**
     * Each call fires a GetIdRequest, so creating a message needs a session that can answer that
     * request.
     */
    public static GetSearchingServiceConfigurationMsg createOutgoing(Session session) {
        return new GetSearchingServiceConfigurationMsg(session, new GetIdRequest(session).fire().getId());
    }

    /**
     * Assembler.restore uses this constructor with an id it already has, without a new request.
     */
    public GetSearchingServiceConfigurationMsg(Session session, long id) {
        super(session, id);
    }

    @Override public String getName() {
        return strings[0];
    }

    @Override public String getParametersString() {
        // Entry 1 followed by the id, so id 100 gives that entry plus "100".
        return strings[1] + id;
    }

    /**
     * A handler lacking the GetSearchingServiceConfigurationMsg.Handler interface makes this cast
     * throw ClassCastException.
     */
    @Override protected void accept(EventHandler handler) {
        ((GetSearchingServiceConfigurationMsg.Handler) handler).handle(this);
    }

    /**
     * Decoded once at class load; getName reads index 0 and getParametersString reads index 1.
     */
    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    /**
     * Only a single-character input is masked, here with 0x6d.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6d;
        }
        return chars;
    }

    // Decodes the obfuscated string constants with a repeating five-value key.
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Keys rotate by index modulo five: index 3 uses 16, and index 14 (14 % 5 = 4) uses
            // the default 109.
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Serializer for message type 300; its body is empty in both directions.
     */
    public static class Assembler implements ManagerMsgAssembler {

        @Override public int getMessageType() {
            return 300;
        }

        @Override public Class getMessageClass() {
            return GetSearchingServiceConfigurationMsg.class;
        }

        @Override public void store(ManagerMsg message, OutputStream stream) throws IOException {
            // Requires the exact class GetSearchingServiceConfigurationMsg, labelled with
            // messageLabel, and writes no bytes.
            Assert.areEqual(getMessageClass(), message.getClass(), messageLabel);
        }

        @Override public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
            // Nothing is read because store writes nothing.
            return new GetSearchingServiceConfigurationMsg(session, id);
        }

        /**
         * Decoded by the Assembler's own routine, independent of the outer class's table.
         */
        private static final String messageLabel = xorDecode(toXorChars(""));

        private static char[] toXorChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                // One-character input receives the 0x37 mask before the key cycle.
                chars[0] ^= 0x37;
            }
            return chars;
        }

        // Decodes the obfuscated string constant with a repeating five-value key.
        private static String xorDecode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                // The cycle here is 103, 41, 36, 69 and 55.
                switch (i % 5) {
                    case 0:
                        key = 103;
                        break;
                    case 1:
                        key = 41;
                        break;
                    case 2:
                        key = 36;
                        break;
                    case 3:
                        key = 69;
                        break;
                    default:
                        key = 55;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    /**
     * accept calls handle on this interface, the only way a handler receives this message.
     */
    public interface Handler extends EventHandler {
        void handle(GetSearchingServiceConfigurationMsg message);
    }
}
