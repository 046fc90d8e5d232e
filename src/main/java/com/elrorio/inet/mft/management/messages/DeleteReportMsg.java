/*
 * Represents a management message that asks for a report in a named domain to be deleted, carrying
 * the domain and report names next to the id kept by ManagerMsg. createOutgoing obtains an id from
 * a GetIdRequest fired on the session, and the nested Assembler rebuilds received messages through
 * the public constructor with an id passed to it. The Assembler serialises the two names in a
 * fixed order and reads them back in that order. accept hands the message to a handler
 * implementing the nested Handler interface, while a static label table built at class load
 * supplies the display text.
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

public class DeleteReportMsg extends ManagerMsg {
	
    private final String domainName;
    private final String reportName;

    /**
     * Fires a GetIdRequest on the session first and uses its id, so each outgoing message gets the
     * id that request returns.
     */
    public static DeleteReportMsg createOutgoing(Session session, String domainName, String reportName) {
        return new DeleteReportMsg(session, new GetIdRequest(session).fire().getId(), domainName, reportName);
    }

    public DeleteReportMsg(Session session, long msgId, String domainName, String reportName) {
        super(session, msgId);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(reportName);
        // The names are stored in final fields after their checks, so later reads by the getters
        // and the Assembler see these values.
        this.reportName = reportName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getReportName() {
        return reportName;
    }

    @Override
    public String getName() {
        return labels[3];
    }

    @Override
    public String getParametersString() {
        // Unlike the group and monitor messages, this begins with label 2: the order is label 2,
        // id, label 0, domain, label 1, report name.
        return labels[2] + id + labels[0] + domainName + labels[1] + reportName;
    }

    /**
     * Casting to DeleteReportMsg.Handler means a handler without that interface fails with
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((DeleteReportMsg.Handler) handler).handle(this);
    }

    /**
     * Initialised once, in textual order, while the class loads, before any instance method can
     * read it.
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
        // Only a one-character array is XORed, with 3, the same value as the default branch of
        // unscramble; other lengths are returned unchanged.
        if (chars.length != 1)
            return chars;
        else {
            chars[0] = (char) (chars[0] ^ 3);
            return chars;
        }
    }

    // XOR-decodes the characters with a five-value rolling key
    private static String unscramble(char[] chars) {
        int i = 0;
        for (int n = chars.length; i < n; i++) {
            // Position decides the key: index 8 gives 8 % 5 = 3 and uses 0x4f, and index 4 uses
            // the default key 3.
            switch (i % 5) {
                case 0: // '\0'
                    chars[i] = (char) (chars[i] ^ 0x4c);
                    break;

                case 1: // '\001'
                    chars[i] = (char) (chars[i] ^ 0x18);
                    break;

                case 2: // '\002'
                    chars[i] = (char) (chars[i] ^ 0x2d);
                    break;

                case 3: // '\003'
                    chars[i] = (char) (chars[i] ^ 0x4f);
                    break;

                default:
                    chars[i] = (char) (chars[i] ^ 3);
                    break;
            }
        }

        // The array is mutated in place, copied into a String and interned, so identical results
        // share one instance.
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            // Fixed type code returned alongside the message class from getMessageClass.
            return 103;
        }

        public Class getMessageClass() {
            return DeleteReportMsg.class;
        }

        public void store(ManagerMsg msg, OutputStream out) throws IOException {
            DeleteReportMsg deleteReport = (DeleteReportMsg) msg;
            // restore must read these two strings in this same order and with the same key, since
            // the stream carries them back to back.
            BinaryIo.writeString(deleteReport.getDomainName(), fieldKey, out);
            BinaryIo.writeString(deleteReport.getReportName(), fieldKey, out);
        }

        public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
            String domainName = BinaryIo.readString(in, fieldKey);
            String reportName = BinaryIo.readString(in, fieldKey);
            // The id comes from the caller, so only the two names belong to the body read here.
            return new DeleteReportMsg(session, id, domainName, reportName);
        }

        /**
         * Inside Assembler the unqualified calls bind to its own scramble and unscramble, whose
         * keys differ from the outer ones.
         */
        private static final String fieldKey = unscramble(
                scramble(
                        ""));

        private static char[] scramble(String val) {
            char[] chars = val.toCharArray();
            if (chars.length != 1)
                return chars;
            else {
                chars[0] = (char) (chars[0] ^ 0x49);
                return chars;
            }
        }

        // XOR-decodes the characters with a five-value rolling key
        private static String unscramble(char[] chars) {
            int i = 0;
            for (int n = chars.length; i < n; i++) {
                // Keys 0xe, 0x3d, 0x60, 1 and 0x49 repeat every five characters, so index 5 wraps
                // back to 0xe.
                switch (i % 5) {
                    case 0: // '\0'
                        chars[i] = (char) (chars[i] ^ 0xe);
                        break;

                    case 1: // '\001'
                        chars[i] = (char) (chars[i] ^ 0x3d);
                        break;

                    case 2: // '\002'
                        chars[i] = (char) (chars[i] ^ 0x60);
                        break;

                    case 3: // '\003'
                        chars[i] = (char) (chars[i] ^ 1);
                        break;

                    default:
                        chars[i] = (char) (chars[i] ^ 0x49);
                        break;
                }
            }

            return new String(chars).intern();
        }

    }

    /**
     * accept calls this with the message itself, giving access to both names and the id.
     */
    public interface Handler extends EventHandler {
        void handle(DeleteReportMsg message);
    }
}
