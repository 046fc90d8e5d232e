/*
 * Represents a management message that asks for a monitor in a named domain to be deleted, holding
 * the domain and monitor names alongside the id kept by ManagerMsg. Senders use createOutgoing,
 * which takes a fresh id from a GetIdRequest fired on the session; the nested Assembler uses the
 * public constructor when it rebuilds a message from a stream. The Assembler writes the names and
 * reads them back in one fixed order with a key it derives itself. accept casts the handler to the
 * nested Handler interface, and getName and getParametersString draw on a label table built once
 * at class load.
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

public class DeleteMonitorMsg extends ManagerMsg {

    private final String domainName;
    private final String monitorName;

    /**
     * The GetIdRequest is fired before the constructor runs, so obtaining the id is a step of
     * every outgoing construction.
     */
    public static DeleteMonitorMsg createOutgoing(Session session, String domainName, String monitorName) {
        return new DeleteMonitorMsg(session, new GetIdRequest(session).fire().getId(), domainName, monitorName);
    }

    public DeleteMonitorMsg(Session session, long msgId, String domainName, String monitorName) {
        super(session, msgId);
        Assert.notNull(domainName);
        this.domainName = domainName;
        // Both names are checked before assignment into final fields, so they stay fixed for the
        // life of the message.
        Assert.notNull(monitorName);
        this.monitorName = monitorName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getMonitorName() {
        return monitorName;
    }

    @Override
    public String getName() {
        return labels[3];
    }

    @Override
    public String getParametersString() {
        // Output order is label 0, id, label 2, domain, label 1, monitor name; label 3 is kept for
        // getName.
        return labels[0] + id + labels[2] + domainName + labels[1] + monitorName;
    }

    /**
     * Dispatch relies on the handler implementing DeleteMonitorMsg.Handler; any other handler
     * makes the cast throw ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((DeleteMonitorMsg.Handler) handler).handle(this);
    }

    /**
     * Built in declaration order during class initialisation, so it is filled before any instance
     * can call getName.
     */
    private static final String[] labels = {
            unscramble(
                    scramble(
                            "")),
            unscramble(
                    scramble(
                            "")),
            unscramble(
                    scramble(
                            "")),
            unscramble(
                    scramble(
                            ""))};

    private static char[] scramble(String val) {
        char[] chars = val.toCharArray();
        // A single character is XORed with 0xc, which matches the default key of unscramble;
        // arrays of any other length are returned as they are.
        if (chars.length != 1)
            return chars;
        else {
            chars[0] = (char) (chars[0] ^ 0xc);
            return chars;
        }
    }

    // XOR-decodes the characters with a five-value rolling key
    private static String unscramble(char[] chars) {
        int i = 0;
        for (int n = chars.length; i < n; i++) {
            // For a 12-character input the keys run through positions 0 to 4 twice and then index
            // 10 and 11 use the case-0 and case-1 keys again.
            switch (i % 5) {
                case 0: // '\0'
                    chars[i] = (char) (chars[i] ^ 0x35);
                    break;

                case 1: // '\001'
                    chars[i] = (char) (chars[i] ^ 0x42);
                    break;

                case 2: // '\002'
                    chars[i] = (char) (chars[i] ^ 0x38);
                    break;

                case 3: // '\003'
                    chars[i] = (char) (chars[i] ^ 0x7d);
                    break;

                default:
                    chars[i] = (char) (chars[i] ^ 0xc);
                    break;
            }
        }

        // The decoded array is wrapped in a new String and interned, so repeated equal labels
        // share one pooled instance.
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            // Fixed type code reported together with the class from getMessageClass.
            return 141;
        }

        public Class getMessageClass() {
            return DeleteMonitorMsg.class;
        }

        public void store(ManagerMsg msg, OutputStream out) throws IOException {
            DeleteMonitorMsg deleteMonitor = (DeleteMonitorMsg) msg;
            // restore reads the same two fields in this same order with the same key; the order is
            // the only thing that separates domain from monitor in the stream.
            BinaryIo.writeString(deleteMonitor.getDomainName(), fieldKey, out);
            BinaryIo.writeString(deleteMonitor.getMonitorName(), fieldKey, out);
        }

        public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
            String domainName = BinaryIo.readString(in, fieldKey);
            String monitorName = BinaryIo.readString(in, fieldKey);
            // The id is supplied by the caller instead of being read from the body.
            return new DeleteMonitorMsg(session, id, domainName, monitorName);
        }

        /**
         * Derived through the Assembler's own scramble and unscramble, not the outer ones, since
         * the nested methods shadow them here.
         */
        private static final String fieldKey = unscramble(
                scramble(
                        ""));

        private static char[] scramble(String val) {
            char[] chars = val.toCharArray();
            if (chars.length != 1)
                return chars;
            else {
                chars[0] = (char) (chars[0] ^ 0x31);
                return chars;
            }
        }

        // XOR-decodes the characters with a five-value rolling key
        private static String unscramble(char[] chars) {
            int i = 0;
            for (int n = chars.length; i < n; i++) {
                // Keys 0x6f, 0x4d, 0x74, 0x13 and 0x31 repeat every five positions, so index 6
                // uses 0x4d.
                switch (i % 5) {
                    case 0: // '\0'
                        chars[i] = (char) (chars[i] ^ 0x6f);
                        break;

                    case 1: // '\001'
                        chars[i] = (char) (chars[i] ^ 0x4d);
                        break;

                    case 2: // '\002'
                        chars[i] = (char) (chars[i] ^ 0x74);
                        break;

                    case 3: // '\003'
                        chars[i] = (char) (chars[i] ^ 0x13);
                        break;

                    default:
                        chars[i] = (char) (chars[i] ^ 0x31);
                        break;
                }
            }

            return new String(chars).intern();
        }

    }

    /**
     * Implementations receive the message itself from accept and can read both names and the id
     * from it.
     */
    public interface Handler extends EventHandler {
        void handle(DeleteMonitorMsg message);
    }
}
