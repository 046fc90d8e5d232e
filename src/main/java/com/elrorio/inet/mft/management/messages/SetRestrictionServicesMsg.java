/*
 * Carries a domain name and an array of ServiceDescriptors as one management message, and encodes
 * and decodes them. createOutgoing gets its id through GetIdRequest, and Assembler.restore builds
 * the message from an id it is handed. Assembler.store writes the domain name with BinaryIo under
 * keyName and then writes the whole array as one XmlObjectAssembler object, and restore reads them
 * back in that order. accept sends the message to a Handler, and both the class and its Assembler
 * set up their string constants at class initialization.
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

public class SetRestrictionServicesMsg extends ManagerMsg {
    private final String domainName;
    private final ServiceDescriptor[] descriptors;

    public static SetRestrictionServicesMsg createOutgoing(Session session, String domainName, ServiceDescriptor[] descriptors) {
        // A new GetIdRequest supplies the id for every outgoing message.
        return new SetRestrictionServicesMsg(session, new GetIdRequest(session).fire().getId(), domainName, descriptors);
    }

    public SetRestrictionServicesMsg(Session session, long id, String domainName, ServiceDescriptor[] descriptors) {
        super(session, id);

        Assert.notNull(domainName);
        this.domainName = domainName;

        // Only the array reference is checked for null; its elements are not inspected here.
        Assert.notNull(descriptors);
        // The caller's array is kept as it is, so later changes to it show through getDescriptors
        // and in what store writes.
        this.descriptors = descriptors;
    }

    public String getDomainName() {
        return domainName;
    }

    public ServiceDescriptor[] getDescriptors() {
        return descriptors;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return strings[1];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getParametersString() {
        // Entry 0 followed by the id; an id of 9 gives that entry followed by "9".
        return strings[0] + id;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void accept(EventHandler handler) {
        ((SetRestrictionServicesMsg.Handler) handler).handle(this);
    }

    /**
     * Filled once at class initialization; the name is entry 1.
     */
    private final static String[] strings = {
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    // First step of decoding the obfuscated string constants
    private static char[] prepareChars(String input) {
        char[] chars = input.toCharArray();

        if (chars.length == 1) {
            // Input of any length other than one skips this XOR.
            chars[0] = (char) (chars[0] ^ 0x39);
        }

        return chars;
    }

    // XORs each character with a key chosen by its position
    private static String decodeString(char[] input) {
        int n = input.length;

        for (int i = 0; i < n; i++) {
            int key = i % 5;

            // 57 remains only where i % 5 is 4; index 10 gives 0 and uses 95.
            int k1 = 57;
            if (key == 1) {
                k1 = 35;
            } else if (key == 2) {
                k1 = 116;
            } else if (key == 0) {
                k1 = 95;
            } else if (key == 3) {
                k1 = 64;
            }

            input[i] = (char) (input[i] ^ k1);
        }

        return new String(input).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {
        public int getMessageType() {
            return 136;
        }

        public Class getMessageClass() {
            return SetRestrictionServicesMsg.class;
        }

        public void store(ManagerMsg message, OutputStream out) throws IOException {
            SetRestrictionServicesMsg msg = (SetRestrictionServicesMsg) message;

            BinaryIo.writeString(msg.getDomainName(), keyName, out);

            // The array is written as a single object, so restore gets it back with one restore
            // call and one cast.
            XmlObjectAssembler.store(msg.getDescriptors(), out);
        }

        public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
            String domainName = BinaryIo.readString(in, keyName);
            // The cast expects a ServiceDescriptor array; any other restored type throws
            // ClassCastException.
            ServiceDescriptor[] descriptors = (ServiceDescriptor[]) XmlObjectAssembler.restore(in);

            return new SetRestrictionServicesMsg(session, id, domainName, descriptors);
        }

        /**
         * Calls resolve to the Assembler's own prepareChars and decodeString, which hide the outer
         * ones, and the same keyName is used for both writeString and readString.
         */
        private final static String keyName = decodeString(prepareChars(""));

        // First step of decoding the obfuscated string constant
        private static char[] prepareChars(String input) {
            char[] chars = input.toCharArray();

            if (chars.length == 1) {
                chars[0] = (char) (chars[0] ^ 0x19);
            }

            return chars;
        }

        // XORs each character with a key chosen by its position
        private static String decodeString(char[] input) {
            int n = input.length;

            for (int i = 0; i < n; i++) {
                int key = i % 5;

                // 25 is kept only when i % 5 is 4; index 2 uses 75.
                int k1 = 25;
                if (key == 1) {
                    k1 = 63;
                } else if (key == 2) {
                    k1 = 75;
                } else if (key == 0) {
                    k1 = 67;
                } else if (key == 3) {
                    k1 = 110;
                }

                input[i] = (char) (input[i] ^ k1);
            }

            // Interned so that equal results share one String instance.
            return new String(input).intern();
        }
    }

    public interface Handler extends EventHandler {
        void handle(SetRestrictionServicesMsg message);
    }
}
