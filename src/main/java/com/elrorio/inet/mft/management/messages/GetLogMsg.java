/*
 * Defines a management message that asks for log output for a domain, carrying a domain name and a
 * non-negative line count besides its id. createOutgoing fires a GetIdRequest for the id, and the
 * constructor validates both fields before storing them. The nested Assembler writes the domain
 * name as a string and then the line count as an unsigned int, and restore reads them back in that
 * same order. Text for the name, the validation label and the parameter string comes from a
 * five-entry table decoded at class load.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.UnsignedInt;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetLogMsg extends ManagerMsg {

    /**
     * Fires one GetIdRequest on the session for the id, then defers the argument checks to the
     * constructor.
     */
    public static GetLogMsg createOutgoing(Session session, String domainName, int lines) {
        return new GetLogMsg(session, new GetIdRequest(session).fire().getId(), domainName, lines);
    }

    /**
     * Both the outgoing path and Assembler.restore pass through these checks, so a received
     * message with a null domain name or a negative count goes to the same Assert calls.
     */
    public GetLogMsg(Session session, long id, String domainName, int lines) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        // The second table entry is the label of this check; the table is already built because
        // static initialization finishes before any constructor runs.
        Assert.greaterOrEqual(lines, 0L, strings[1]);
        this.lines = lines;
    }

    public String getDomainName() {
        return domainName;
    }

    public int getLines() {
        return lines;
    }

    @Override public String getName() {
        return strings[0];
    }

    @Override public String getParametersString() {
        // Interleaves table entries 4, 3 and 2 with the fields, so id 7, domain "d1" and 50 lines
        // give entry4 + "7" + entry3 + "d1" + entry2 + "50".
        return strings[4] + id + strings[3] + domainName + strings[2] + lines;
    }

    /**
     * Throws ClassCastException when the handler is not a GetLogMsg.Handler.
     */
    @Override protected void accept(EventHandler handler) {
        ((GetLogMsg.Handler) handler).handle(this);
    }

    private final String domainName;
    private final int lines;

    /**
     * Entries are used by index: 0 for the name, 1 for the constructor check label, and 4, 3 and 2
     * in that order in getParametersString.
     */
    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    /**
     * A one-character input is first masked with 0x27; longer or empty input passes through
     * unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x27;
        }
        return chars;
    }

    // Decodes the obfuscated string constants with a repeating five-value key.
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Selects the key by position modulo five, so index 0 uses 109 and index 8 (8 % 5 = 3)
            // uses 77.
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Serializer for message type 70.
     */
    public static class Assembler implements ManagerMsgAssembler {

        @Override public int getMessageType() {
            return 70;
        }

        @Override public Class getMessageClass() {
            return GetLogMsg.class;
        }

        @Override public void store(ManagerMsg message, OutputStream stream) throws IOException {
            // The cast assumes the caller supplies a GetLogMsg; any other ManagerMsg throws
            // ClassCastException.
            GetLogMsg log = (GetLogMsg) message;
            // The domain name is written first and must also be read first in restore; swapping
            // either side would misread the body.
            BinaryIo.writeString(log.getDomainName(), messageLabel, stream);
            // The line count is widened to long for writing as an unsigned int; the constructor
            // has already ensured it is not negative.
            UnsignedInt.writeUnsignedInt((long) log.getLines(), stream);
        }

        @Override public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
            String domainName = BinaryIo.readString(stream, messageLabel);
            // The long read back is narrowed to int before being passed to the constructor.
            int lines = (int) UnsignedInt.readUnsignedInt(stream);
            return new GetLogMsg(session, id, domainName, lines);
        }

        /**
         * Label passed to both BinaryIo calls, decoded with the Assembler's own routine.
         */
        private static final String messageLabel = xorDecode(toXorChars(""));

        private static char[] toXorChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 1;
            }
            return chars;
        }

        // Decodes the obfuscated string constant with a repeating five-value key.
        private static String xorDecode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                // This routine's key cycle is 125, 19, 60, 91 and 1.
                switch (i % 5) {
                    case 0:
                        key = 125;
                        break;
                    case 1:
                        key = 19;
                        break;
                    case 2:
                        key = 60;
                        break;
                    case 3:
                        key = 91;
                        break;
                    default:
                        key = 1;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    /**
     * accept calls handle on this interface.
     */
    public interface Handler extends EventHandler {
        void handle(GetLogMsg message);
    }
}
