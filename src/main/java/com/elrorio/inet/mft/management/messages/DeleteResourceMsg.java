/*
 * Represents a management message that asks for a resource in a named domain to be deleted,
 * holding the domain and resource names alongside the id kept by ManagerMsg. Outgoing messages
 * come from createOutgoing, which fires a GetIdRequest on the session for their id; the nested
 * Assembler rebuilds incoming ones through the public constructor. The Assembler writes the two
 * names and reads them back in one fixed order with its own key. accept casts the handler to the
 * nested Handler interface and calls it, and getName and getParametersString read a label table
 * built once at class load.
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

public class DeleteResourceMsg extends ManagerMsg {

    private final String domainName;
    private final String resourceName;

    /**
     * The id request is fired before the constructor runs, so every outgoing instance uses the id
     * that request returns.
     */
    public static DeleteResourceMsg createOutgoing(Session session, String domainName, String resourceName) {
        return new DeleteResourceMsg(session, new GetIdRequest(session).fire().getId(), domainName, resourceName);
    }

    public DeleteResourceMsg(Session session, long msgId, String domainName, String resourceName) {
        super(session, msgId);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(resourceName);
        // The fields are final, so the names checked here stay fixed for the life of the message.
        this.resourceName = resourceName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getResourceName() {
        return resourceName;
    }

    @Override
    public String getName() {
        return labels[3];
    }

    @Override
    public String getParametersString() {
        // Order is label 2, id, label 0, domain, label 1, resource name; label 3 is reserved for
        // getName.
        return labels[2] + id + labels[0] + domainName + labels[1] + resourceName;
    }

    /**
     * A handler that does not implement DeleteResourceMsg.Handler makes this cast throw
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((DeleteResourceMsg.Handler) handler).handle(this);
    }

    /**
     * Filled during class initialisation in declaration order, so it is ready before any instance
     * method reads it.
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
        // A one-character array is XORed with 0x7d, the same as the default key of unscramble; any
        // other length returns unchanged.
        if (chars.length != 1)
            return chars;
        else {
            chars[0] = (char) (chars[0] ^ 0x7d);
            return chars;
        }
    }

    // XOR-decodes the characters with a five-value rolling key
    private static String unscramble(char[] chars) {
        int i = 0;
        for (int n = chars.length; i < n; i++) {
            // Key choice follows index modulo 5: index 3 uses 0x74, index 4 uses 0x7d and index 5
            // returns to 0x72.
            switch (i % 5) {
                case 0: // '\0'
                    chars[i] = (char) (chars[i] ^ 0x72);
                    break;

                case 1: // '\001'
                    chars[i] = (char) (chars[i] ^ 0x3a);
                    break;

                case 2: // '\002'
                    chars[i] = (char) (chars[i] ^ 0x4e);
                    break;

                case 3: // '\003'
                    chars[i] = (char) (chars[i] ^ 0x74);
                    break;

                default:
                    chars[i] = (char) (chars[i] ^ 0x7d);
                    break;
            }
        }

        // The in-place result is copied into a new String and interned so equal labels share one
        // instance.
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            // Fixed type code reported with the class from getMessageClass.
            return 61;
        }

        public Class getMessageClass() {
            return DeleteResourceMsg.class;
        }

        public void store(ManagerMsg msg, OutputStream out) throws IOException {
            DeleteResourceMsg deleteResource = (DeleteResourceMsg) msg;
            // The domain precedes the resource name on the stream, and restore reads them in that
            // order with the same key; changing only one side would mix up the fields.
            BinaryIo.writeString(deleteResource.getDomainName(), fieldKey, out);
            BinaryIo.writeString(deleteResource.getResourceName(), fieldKey, out);
        }

        public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
            String domainName = BinaryIo.readString(in, fieldKey);
            String resourceName = BinaryIo.readString(in, fieldKey);
            // The id is passed in rather than read, so the body consists only of the two names.
            return new DeleteResourceMsg(session, id, domainName, resourceName);
        }

        /**
         * The nested scramble and unscramble shadow the outer pair here, so this key uses the
         * Assembler's own values.
         */
        private static final String fieldKey = unscramble(
                scramble(
                        ""));

        private static char[] scramble(String val) {
            char[] chars = val.toCharArray();
            if (chars.length != 1)
                return chars;
            else {
                chars[0] = (char) (chars[0] ^ 0x50);
                return chars;
            }
        }

        // XOR-decodes the characters with a five-value rolling key
        private static String unscramble(char[] chars) {
            int i = 0;
            for (int n = chars.length; i < n; i++) {
                // Keys 0x59, 0x74, 0x55, 0x58 and 0x50 cycle by position, so index 7 uses 0x55.
                switch (i % 5) {
                    case 0: // '\0'
                        chars[i] = (char) (chars[i] ^ 0x59);
                        break;

                    case 1: // '\001'
                        chars[i] = (char) (chars[i] ^ 0x74);
                        break;

                    case 2: // '\002'
                        chars[i] = (char) (chars[i] ^ 0x55);
                        break;

                    case 3: // '\003'
                        chars[i] = (char) (chars[i] ^ 0x58);
                        break;

                    default:
                        chars[i] = (char) (chars[i] ^ 0x50);
                        break;
                }
            }

            return new String(chars).intern();
        }

    }

    /**
     * Called by accept with the message itself, giving the implementation both names and the id.
     */
    public interface Handler extends EventHandler {
        void handle(DeleteResourceMsg message);
    }
}
