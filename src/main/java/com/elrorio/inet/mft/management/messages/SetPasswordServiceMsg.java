/*
 * Sends a domain name and a ServiceDescriptor as one management message and encodes and decodes
 * them. createOutgoing gets its id through GetIdRequest, while Assembler.restore uses an id that
 * is passed in. Assembler.store writes the domain name with BinaryIo under keyName and then writes
 * the descriptor with XmlObjectAssembler, and restore reads them back in that order. accept
 * dispatches the message to a Handler, and the outer class and Assembler each build their own
 * string constants at class initialization.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetPasswordServiceMsg extends ManagerMsg {
    private final String domainName;
    private final ServiceDescriptor descriptor;

    public static SetPasswordServiceMsg createOutgoing(Session session, String domainName, ServiceDescriptor descriptor) {
        // Each call fires a new GetIdRequest to number the message.
        return new SetPasswordServiceMsg(session, new GetIdRequest(session).fire().getId(), domainName, descriptor);
    }

    public SetPasswordServiceMsg(Session session, long id, String domainName, ServiceDescriptor descriptor) {
        super(session, id);

        // Both values go through Assert.notNull before they are assigned, so store can write them
        // without checking.
        Assert.notNull(domainName);
        this.domainName = domainName;

        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getDomainName() {
        return domainName;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        // The name comes from entry 0 here.
        return strings[0];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getParametersString() {
        // Entry 1 followed by the id; an id of 5 gives that entry followed by "5".
        return strings[1] + id;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void accept(EventHandler handler) {
        ((SetPasswordServiceMsg.Handler) handler).handle(this);
    }

    /**
     * Computed once during class initialization.
     */
    private final static String[] strings = {
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    // First step of decoding the obfuscated string constants
    private static char[] prepareChars(String input) {
        char[] chars = input.toCharArray();

        if (chars.length == 1) {
            // Only a one-character input gets this XOR.
            chars[0] = (char) (chars[0] ^ 0x5d);
        }

        return chars;
    }

    // XORs each character with a key chosen by its position
    private static String decodeString(char[] input) {
        int n = input.length;

        for (int i = 0; i < n; i++) {
            int key = i % 5;

            // 93 is used only when i % 5 is 4; index 1 uses 108 and index 6 also gives 1, so it
            // uses 108 too.
            int k1 = 93;
            if (key == 1) {
                k1 = 108;
            } else if (key == 2) {
                k1 = 4;
            } else if (key == 0) {
                k1 = 81;
            } else if (key == 3) {
                k1 = 1;
            }

            input[i] = (char) (input[i] ^ k1);
        }

        return new String(input).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {
        public int getMessageType() {
            return 137;
        }

        public Class getMessageClass() {
            return SetPasswordServiceMsg.class;
        }

        public void store(ManagerMsg message, OutputStream out) throws IOException {
            SetPasswordServiceMsg msg = (SetPasswordServiceMsg) message;

            // The domain name must come before the descriptor, because restore reads the BinaryIo
            // string first and then the XML object.
            BinaryIo.writeString(msg.getDomainName(), keyName, out);

            XmlObjectAssembler.store(msg.getDescriptor(), out);
        }

        public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
            // Uses the same keyName that store passed to writeString.
            String domainName = BinaryIo.readString(in, keyName);
            ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(in);

            return new SetPasswordServiceMsg(session, id, domainName, descriptor);
        }

        /**
         * Inside Assembler this expression calls the nested prepareChars and decodeString, which
         * hide the outer class's methods, so the values below produce keyName.
         */
        private final static String keyName = decodeString(prepareChars(""));

        // First step of decoding the obfuscated string constant
        private static char[] prepareChars(String input) {
            char[] chars = input.toCharArray();

            if (chars.length == 1) {
                chars[0] = (char) (chars[0] ^ 0x7a);
            }

            return chars;
        }

        // XORs each character with a key chosen by its position
        private static String decodeString(char[] input) {
            int n = input.length;

            for (int i = 0; i < n; i++) {
                int key = i % 5;

                // 122 stays only for positions where i % 5 is 4; index 3 uses 46.
                int k1 = 122;
                if (key == 1) {
                    k1 = 115;
                } else if (key == 2) {
                    k1 = 117;
                } else if (key == 0) {
                    k1 = 96;
                } else if (key == 3) {
                    k1 = 46;
                }

                input[i] = (char) (input[i] ^ k1);
            }

            // Interned so that equal results share one instance.
            return new String(input).intern();
        }
    }

    public interface Handler extends EventHandler {
        void handle(SetPasswordServiceMsg message);
    }
}
