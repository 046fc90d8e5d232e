/*
 * Represents a management message that asks for a group in a named domain to be deleted, carrying
 * the domain and group names along with the id held by ManagerMsg. createOutgoing gets a fresh id
 * by firing a GetIdRequest on the session, while the nested Assembler calls the public constructor
 * with an id it is given when rebuilding a received message. The Assembler writes the two names to
 * a stream and reads them back in the same order. accept passes the message to a handler that
 * implements the nested Handler interface, and the display text comes from a static label table
 * built when the class loads.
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

public class DeleteGroupMsg extends ManagerMsg {

    private final String domainName;
    private final String groupName;

    /**
     * Each call fires a GetIdRequest on the session before construction, so every outgoing message
     * gets the id that request returns.
     */
    public static DeleteGroupMsg createOutgoing(Session session, String domainName, String groupName) {
        return new DeleteGroupMsg(session, new GetIdRequest(session).fire().getId(), domainName, groupName);
    }

    public DeleteGroupMsg(Session session, long msgId, String domainName, String groupName) {
        super(session, msgId);
        // The names go into final fields after their checks, so the getters and the Assembler
        // always see the values supplied here.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(groupName);
        this.groupName = groupName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getGroupName() {
        return groupName;
    }

    @Override
    public String getName() {
        return labels[3];
    }

    @Override
    public String getParametersString() {
        // Joins label 0, the id, label 2, the domain, label 1 and the group, in that order; label
        // 3 serves only as the message name.
        return labels[0] + id + labels[2] + domainName + labels[1] + groupName;
    }

    /**
     * The handler is cast to DeleteGroupMsg.Handler, so a handler that does not implement that
     * interface causes a ClassCastException instead of a dispatch.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((DeleteGroupMsg.Handler) handler).handle(this);
    }

    /**
     * Static fields are initialised in textual order when the class loads, so this table is
     * complete before any instance method reads it.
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
        // Only a one-character array is changed, by XOR with the same value as the default branch
        // of unscramble; arrays of other lengths pass through untouched.
        if (chars.length != 1)
            return chars;
        else {
            chars[0] = (char) (chars[0] ^ 2);
            return chars;
        }
    }

    // XOR-decodes the characters with a five-value rolling key
    private static String unscramble(char[] chars) {
        int i = 0;
        for (int n = chars.length; i < n; i++) {
            // The key is picked by position modulo 5: index 7 gives 7 % 5 = 2 and uses the case-2
            // key, and index 9 falls to the default key.
            switch (i % 5) {
                case 0: // '\0'
                    chars[i] = (char) (chars[i] ^ 's');
                    break;

                case 1: // '\001'
                    chars[i] = (char) (chars[i] ^ '*');
                    break;

                case 2: // '\002'
                    chars[i] = (char) (chars[i] ^ '~');
                    break;

                case 3: // '\003'
                    chars[i] = (char) (chars[i] ^ '\006');
                    break;

                default:
                    chars[i] = (char) (chars[i] ^ '\002');
                    break;
            }
        }

        // The array is changed in place and then copied into a new String; intern makes equal
        // results share one pooled instance.
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 53;
        }

        public Class getMessageClass() {
            return DeleteGroupMsg.class;
        }

        public void store(ManagerMsg msg, OutputStream out) throws IOException {
            DeleteGroupMsg deleteGroup = (DeleteGroupMsg) msg;
            // The domain is written before the group, and restore reads them in that same order
            // with the same key; reordering only one side would swap the fields.
            BinaryIo.writeString(deleteGroup.getDomainName(), fieldKey, out);
            BinaryIo.writeString(deleteGroup.getGroupName(), fieldKey, out);
        }

        public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
            String domainName = BinaryIo.readString(in, fieldKey);
            String groupName = BinaryIo.readString(in, fieldKey);
            // The id comes from the caller rather than from the stream, so the body read here
            // holds only the two names.
            return new DeleteGroupMsg(session, id, domainName, groupName);
        }

        /**
         * Unqualified calls inside Assembler resolve to its own scramble and unscramble, whose
         * keys differ from the outer class's.
         */
        private static final String fieldKey = unscramble(
                scramble(
                        ""));

        private static char[] scramble(String val) {
            char[] chars = val.toCharArray();
            if (chars.length != 1)
                return chars;
            else {
                chars[0] = (char) (chars[0] ^ 0x66);
                return chars;
            }
        }

        // XOR-decodes the characters with a five-value rolling key
        private static String unscramble(char[] chars) {
            int i = 0;
            for (int n = chars.length; i < n; i++) {
                // Same position-modulo-5 scheme as the outer method, but with this class's five
                // keys, so index 5 wraps back to the 0x30 key.
                switch (i % 5) {
                    case 0: // '\0'
                        chars[i] = (char) (chars[i] ^ 0x30);
                        break;

                    case 1: // '\001'
                        chars[i] = (char) (chars[i] ^ 5);
                        break;

                    case 2: // '\002'
                        chars[i] = (char) (chars[i] ^ 0xc);
                        break;

                    case 3: // '\003'
                        chars[i] = (char) (chars[i] ^ 0x20);
                        break;

                    default:
                        chars[i] = (char) (chars[i] ^ 0x66);
                        break;
                }
            }

            return new String(chars).intern();
        }

    }

    /**
     * accept calls handle with the message itself, so an implementation receives the full message,
     * including both names and its id.
     */
    public interface Handler extends EventHandler {
        void handle(DeleteGroupMsg message);
    }
}
