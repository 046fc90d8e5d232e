/*
 * Represents a management message that asks for a service in a named domain to be deleted,
 * identified by a ServiceDescriptor rather than by a name string. Unlike the other delete messages
 * it keeps mutable fields with setters that re-check each value, and the constructor goes through
 * those setters. createOutgoing takes its id from a GetIdRequest fired on the session, and the
 * nested Assembler rebuilds received messages through the public constructor. On the stream the
 * domain name is written with BinaryIo and the descriptor with XmlObjectAssembler, and restore
 * reads them back in the same order. Display text comes from a label table built at class load.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteServiceMessage extends ManagerMsg {

    private String domainName;
    private ServiceDescriptor descriptor;

    public static DeleteServiceMessage createOutgoing(Session session, String domainName, ServiceDescriptor descriptor) {
        // The GetIdRequest is fired before construction, so each outgoing message uses the id that
        // request returns.
        return new DeleteServiceMessage(session, new GetIdRequest(session).fire().getId(), domainName, descriptor);
    }

    public DeleteServiceMessage(Session session, long id, String domainName, ServiceDescriptor descriptor) {
        super(session, id);
        // Assigning through the setters applies the same non-null checks at construction as on
        // later updates.
        setDomainName(domainName);
        setDescriptor(descriptor);
    }

    public String getDomainName() {
        return domainName;
    }

    /**
     * The fields are not final, so a handler can replace the domain after construction, still
     * subject to this check.
     */
    public void setDomainName(String domainName) {
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    @Override
    public String getName() {
        return labels[0];
    }

    @Override
    public String getParametersString() {
        // Only the id follows label 1; neither the domain nor the descriptor appears in this text.
        return labels[1] + id;
    }

    /**
     * A handler not implementing DeleteServiceMessage.Handler makes this cast throw
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((DeleteServiceMessage.Handler) handler).handle(this);
    }

    @Override
    public String toString() {
        // String concatenation calls the descriptor's toString, then appends the text built by
        // ManagerMsg's toString after label 3.
        return labels[2] + descriptor + labels[3] + super.toString();
    }

    /**
     * Built in declaration order while the class loads, so all four labels exist before any
     * instance method uses them.
     */
    private static final String[] labels = {
            unscramble(
                    scramble(
                            "")),
            unscramble(
                    scramble("")),
            unscramble(
                    scramble(
                            "")),
            unscramble(
                    scramble(
                            ""))};

    private static char[] scramble(String val) {
        char[] chars = val.toCharArray();
        // Only a one-character array is XORed, with 0x42, the same as the default key of
        // unscramble; other lengths pass unchanged.
        if (chars.length != 1)
            return chars;
        else {
            chars[0] = (char) (chars[0] ^ 0x42);
            return chars;
        }
    }

    // XOR-decodes the characters with a five-value rolling key
    private static String unscramble(char[] chars) {
        int i = 0;
        for (int n = chars.length; i < n; i++) {
            // Index modulo 5 picks the key: index 2 uses 0x10, index 12 also uses 0x10 since 12 %
            // 5 = 2.
            switch (i % 5) {
                case 0: // '\0'
                    chars[i] = (char) (chars[i] ^ 0x1e);
                    break;

                case 1: // '\001'
                    chars[i] = (char) (chars[i] ^ 0x62);
                    break;

                case 2: // '\002'
                    chars[i] = (char) (chars[i] ^ 0x10);
                    break;

                case 3: // '\003'
                    chars[i] = (char) (chars[i] ^ 0x48);
                    break;

                default:
                    chars[i] = (char) (chars[i] ^ 0x42);
                    break;
            }
        }

        // The result is interned, so equal decoded labels are one shared instance.
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            // Fixed type code returned with the class from getMessageClass.
            return 202;
        }

        public Class getMessageClass() {
            return DeleteServiceMessage.class;
        }

        public void store(ManagerMsg msg, OutputStream out) throws IOException {
            DeleteServiceMessage deleteService = (DeleteServiceMessage) msg;
            BinaryIo.writeString(deleteService.getDomainName(), fieldKey, out);
            // The descriptor follows the domain name on the stream, so restore must read the
            // string first and the descriptor second.
            XmlObjectAssembler.store(deleteService.getDescriptor(), out);
        }

        public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
            String domainName = BinaryIo.readString(in, fieldKey);
            // The cast requires the restored object to be a ServiceDescriptor; any other type
            // throws ClassCastException.
            ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(in);
            return new DeleteServiceMessage(session, id, domainName, descriptor);
        }

        /**
         * Derived with the Assembler's own scramble and unscramble, which shadow the outer methods
         * inside this class.
         */
        private static final String fieldKey = unscramble(
                scramble(
                        ""));

        private static char[] scramble(String val) {
            char[] chars = val.toCharArray();
            if (chars.length != 1)
                return chars;
            else {
                chars[0] = (char) (chars[0] ^ 0x2c);
                return chars;
            }
        }

        // XOR-decodes the characters with a five-value rolling key
        private static String unscramble(char[] chars) {
            int i = 0;
            for (int n = chars.length; i < n; i++) {
                // Keys 0x28, 0x42, 0x73, 0x1d and 0x2c repeat every five characters, so index 8
                // uses 0x1d.
                switch (i % 5) {
                    case 0: // '\0'
                        chars[i] = (char) (chars[i] ^ 0x28);
                        break;

                    case 1: // '\001'
                        chars[i] = (char) (chars[i] ^ 0x42);
                        break;

                    case 2: // '\002'
                        chars[i] = (char) (chars[i] ^ 0x73);
                        break;

                    case 3: // '\003'
                        chars[i] = (char) (chars[i] ^ 0x1d);
                        break;

                    default:
                        chars[i] = (char) (chars[i] ^ 0x2c);
                        break;
                }
            }

            return new String(chars).intern();
        }

    }

    /**
     * accept passes the message itself, so an implementation can read the descriptor and domain,
     * or change them through the setters.
     */
    public interface Handler extends EventHandler {
        void handle(DeleteServiceMessage message);
    }
}
