/*
 * Wraps a ManagerConfiguration in a management message and moves it to and from a stream.
 * createOutgoing takes a fresh id from GetIdRequest, and Assembler.restore rebuilds the message
 * from an id it receives. store and restore pass only the configuration, through
 * XmlObjectAssembler, and accept dispatches the message to a Handler. The name and the parameter
 * prefix come from a string table built at class initialization.
 */
package com.elrorio.inet.mft.management.messages;

import java.io.OutputStream;
import java.io.InputStream;
import java.io.IOException;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetManagerConfigurationMsg extends ManagerMsg {
    private final ManagerConfiguration configuration;

    public static SetManagerConfigurationMsg createOutgoing(Session session, ManagerConfiguration configuration) {
        // A new GetIdRequest is fired for every outgoing message to obtain its id.
        return new SetManagerConfigurationMsg(session, new GetIdRequest(session).fire().getId(), configuration);
    }

    public SetManagerConfigurationMsg(Session session, long id, ManagerConfiguration configuration) {
        super(session, id);

        // Assert.notNull checks the configuration before it is stored, so the getter and
        // Assembler.store can use the field directly.
        Assert.notNull(configuration);

        this.configuration = configuration;
    }

    public ManagerConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        // Here the name is entry 0 of the table.
        return strings[0];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getParametersString() {
        // Entry 1 followed by the id; an id of 12 gives that entry followed by "12".
        return strings[1] + id;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void accept(EventHandler handler) {
        ((SetManagerConfigurationMsg.Handler) handler).handle(this);
    }

    /**
     * Evaluated once when the class initializes.
     */
    private final static String[] strings = {
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    // First step of decoding the obfuscated string constants
    private static char[] prepareChars(String input) {
        char[] chars = input.toCharArray();

        if (chars.length == 1) {
            // Only one-character input gets this XOR; input of any other length is returned as
            // copied by toCharArray.
            chars[0] = (char) (chars[0] ^ 0x28);
        }

        return chars;
    }

    // XORs each character with a key chosen by its position
    private static String decodeString(char[] input) {
        int n = input.length;

        for (int i = 0; i < n; i++) {
            int key = i % 5;

            // 40 remains only when i % 5 is 4; index 0 switches to 66 and index 8 gives 3, which
            // uses 72.
            int k1 = 40;
            if (key == 1) {
                k1 = 74;
            } else if (key == 2) {
                k1 = 62;
            } else if (key == 0) {
                k1 = 66;
            } else if (key == 3) {
                k1 = 72;
            }

            input[i] = (char) (input[i] ^ k1);
        }

        // Interning shares one instance among equal results.
        return new String(input).intern();
    }

    public interface Handler extends EventHandler {
        void handle(SetManagerConfigurationMsg message);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 9;
        }

        public Class getMessageClass() {
            return SetManagerConfigurationMsg.class;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
            SetManagerConfigurationMsg msg = (SetManagerConfigurationMsg) message;
            // The payload holds only the configuration, and the id travels separately, which is
            // why restore takes it as a parameter.
            XmlObjectAssembler.store(msg.getConfiguration(), output);
        }

        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            // The cast throws ClassCastException if the stream holds a different type.
            ManagerConfiguration v0 = (ManagerConfiguration) XmlObjectAssembler.restore(input);
            return new SetManagerConfigurationMsg(session, id, v0);
        }
    }
}
