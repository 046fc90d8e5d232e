/*
 * Carries a domain name, a ServiceDescriptor and a LogConfiguration as one management message, and
 * encodes and decodes them. createOutgoing gets a fresh id through GetIdRequest, and
 * Assembler.restore builds the message from an id that is passed in. Assembler.store writes the
 * domain name with BinaryIo under keyName and then writes the descriptor and the configuration
 * with XmlObjectAssembler. restore reads the same three values in the same order. accept sends the
 * message to a Handler, and both the outer class and Assembler build their string constants at
 * class initialization.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryIo;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetLogServiceMsg extends ManagerMsg {
    private final String domainName;
    private final ServiceDescriptor descriptor;
    private final LogConfiguration configuration;

    public static SetLogServiceMsg createOutgoing(Session session, String domainName, ServiceDescriptor descriptor, LogConfiguration configuration) {
        // The id comes from a new GetIdRequest on the session each time, so two outgoing messages
        // never reuse a caller-chosen id.
        return new SetLogServiceMsg(session, new GetIdRequest(session).fire().getId(), domainName, descriptor, configuration);
    }

    public SetLogServiceMsg(Session session, long id, String domainName, ServiceDescriptor descriptor, LogConfiguration configuration) {
        super(session, id);

        // All three values go through Assert.notNull before they are stored, so the Assembler can
        // write them without checking.
        Assert.notNull(domainName);
        this.domainName = domainName;

        Assert.notNull(descriptor);
        this.descriptor = descriptor;

        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public String getDomainName() {
        return domainName;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public LogConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // Entry 0 followed by the id; an id of 3 gives that entry followed by "3".
        return strings[0] + id;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void accept(EventHandler handler) {
        ((SetLogServiceMsg.Handler) handler).handle(this);
    }

    /**
     * Filled once at class initialization; getName reads entry 1 and getParametersString reads
     * entry 0.
     */
    private final static String[] strings = {
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    // First step of decoding the obfuscated string constants
    private static char[] prepareChars(String input) {
        char[] chars = input.toCharArray();

        if (chars.length == 1) {
            // Only a one-character input gets this XOR, and other lengths pass through unchanged.
            chars[0] = (char) (chars[0] ^ 6);
        }

        return chars;
    }

    // XORs each character with a key chosen by its position
    private static String decodeString(char[] input) {
        int n = input.length;

        for (int i = 0; i < n; i++) {
            int key = i % 5;

            // The value 6 is kept only when i % 5 is 4; index 5 gives 0 and uses 13.
            int k1 = 6;
            if (key == 1) {
                k1 = 43;
            } else if (key == 2) {
                k1 = 30;
            } else if (key == 0) {
                k1 = 13;
            } else if (key == 3) {
                k1 = 8;
            }

            input[i] = (char) (input[i] ^ k1);
        }

        return new String(input).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {
        public int getMessageType() {
            return 133;
        }

        public Class getMessageClass() {
            return SetLogServiceMsg.class;
        }

        public void store(ManagerMsg message, OutputStream out) throws IOException {
            SetLogServiceMsg msg = (SetLogServiceMsg) message;

            // The domain name goes first, as a BinaryIo string tagged with keyName, and then the
            // two XML objects follow; restore must read the same three values in this order.
            BinaryIo.writeString(msg.getDomainName(), keyName, out);

            XmlObjectAssembler.store(msg.getDescriptor(), out);
            XmlObjectAssembler.store(msg.getConfiguration(), out);
        }

        public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
            // The same keyName is passed to readString here and to writeString in store, so
            // reading and writing stay matched.
            String domainName = BinaryIo.readString(in, keyName);
            ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(in);
            // A restored object of another type fails this cast with ClassCastException.
            LogConfiguration configuration = (LogConfiguration) XmlObjectAssembler.restore(in);

            return new SetLogServiceMsg(session, id, domainName, descriptor, configuration);
        }

        /**
         * These calls resolve to the Assembler's own prepareChars and decodeString, which hide the
         * outer methods of the same names, so the values below apply to keyName.
         */
        private final static String keyName = decodeString(prepareChars(""));

        // First step of decoding the obfuscated string constant
        private static char[] prepareChars(String input) {
            char[] chars = input.toCharArray();

            if (chars.length == 1) {
                // Only a single-character input is changed here.
                chars[0] = (char) (chars[0] ^ 0x3d);
            }

            return chars;
        }

        // XORs each character with a key chosen by its position
        private static String decodeString(char[] input) {
            int n = input.length;

            for (int i = 0; i < n; i++) {
                int key = i % 5;

                // 61 stays only for positions where i % 5 is 4; index 2 uses 107 and index 3 uses
                // 113.
                int k1 = 61;
                if (key == 1) {
                    k1 = 12;
                } else if (key == 2) {
                    k1 = 107;
                } else if (key == 0) {
                    k1 = 4;
                } else if (key == 3) {
                    k1 = 113;
                }

                input[i] = (char) (input[i] ^ k1);
            }

            // Interned so that equal results share one String instance.
            return new String(input).intern();
        }
    }

    public interface Handler extends EventHandler {
        void handle(SetLogServiceMsg message);
    }
}
