/*
 * Defines a management message that asks for reports for a domain, carrying a domain name besides
 * its id. createOutgoing gets the id from a GetIdRequest fired on the session, and the constructor
 * rejects a null domain name. The nested Assembler writes the domain name as the whole body, and
 * restore reads it back and rebuilds the message through the same constructor. Display text comes
 * from a two-entry static table decoded at class load, and accept dispatches to a
 * GetReportsMsg.Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetReportsMsg extends ManagerMsg {

    /**
     * Both outgoing and restored messages pass the null check on the domain name.
     */
    public GetReportsMsg(Session session, long id, String domainName) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public static GetReportsMsg createOutgoing(Session session, String domainName) {
        // Fires one GetIdRequest per call for the new message's id.
        return new GetReportsMsg(session, new GetIdRequest(session).fire().getId(), domainName);
    }

    public String getDomainName() {
        return domainName;
    }

    @Override public String getName() {
        return strings[0];
    }

    @Override public String getParametersString() {
        // Includes only the id, not the domain name, for example entry 1 plus "3" for id 3.
        return strings[1] + id;
    }

    /**
     * The cast throws ClassCastException for a handler that is not a GetReportsMsg.Handler.
     */
    @Override protected void accept(EventHandler handler) {
        ((GetReportsMsg.Handler) handler).handle(this);
    }

    private final String domainName;

    /**
     * Index 0 is the name and index 1 is the parameter prefix; both are decoded before any
     * instance exists.
     */
    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    /**
     * The extra 0x11 mask applies only to a one-character input.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x11;
        }
        return chars;
    }

    // Decodes the obfuscated string constants with a repeating five-value key.
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index i uses the key at i % 5, so index 5 wraps back to key 67 and index 11 uses
            // 113.
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 17;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Serializer for message type 100; the body is the single domain name string.
     */
    public static class Assembler implements ManagerMsgAssembler {

        @Override public int getMessageType() {
            return 100;
        }

        @Override public Class getMessageClass() {
            return GetReportsMsg.class;
        }

        @Override public void store(ManagerMsg message, OutputStream stream) throws IOException {
            // The local named queryId holds the message's domain name; the cast throws
            // ClassCastException for any other message class.
            String queryId = ((GetReportsMsg) message).getDomainName();
            // restore reads exactly this one string, so the body must contain no other field
            // before or after it.
            BinaryIo.writeString(queryId, messageLabel, stream);
        }

        @Override public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
            // The result goes back through the constructor, so a null string would reach its null
            // check.
            String domainName = BinaryIo.readString(stream, messageLabel);
            return new GetReportsMsg(session, id, domainName);
        }

        /**
         * Used as the label for both the write and the read, decoded with the Assembler's own
         * routine.
         */
        private static final String messageLabel = xorDecode(toXorChars(""));

        private static char[] toXorChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                // One-character input is masked with 2 before the key cycle.
                chars[0] ^= 2;
            }
            return chars;
        }

        // Decodes the obfuscated string constant with a repeating five-value key.
        private static String xorDecode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                // This routine's keys repeat as 6, 33, 69, 18 and 2.
                switch (i % 5) {
                    case 0:
                        key = 6;
                        break;
                    case 1:
                        key = 33;
                        break;
                    case 2:
                        key = 69;
                        break;
                    case 3:
                        key = 18;
                        break;
                    default:
                        key = 2;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    /**
     * Implemented by receivers of this message; accept performs the cast to it.
     */
    public interface Handler extends EventHandler {
        void handle(GetReportsMsg message);
    }
}
