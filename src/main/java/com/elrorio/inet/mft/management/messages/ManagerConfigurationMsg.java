/*
 * Carries a ManagerConfiguration under a message id and passes it to a
 * ManagerConfigurationMsg.Handler through accept. Its Assembler sends the whole configuration as
 * one object through XmlObjectAssembler and casts the result back on restore. Unlike the other
 * messages here, it uses no BinaryIo key.
 */
package com.elrorio.inet.mft.management.messages;

import java.io.OutputStream;
import java.io.InputStream;
import java.io.IOException;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ManagerConfigurationMsg extends ManagerMsg {

    private final ManagerConfiguration configuration;

    /**
     * The configuration must be non-null, which Assert enforces before the value is stored.
     */
    public ManagerConfigurationMsg(Session session, long id, ManagerConfiguration configuration) {
        super(session, id);
        Assert.notNull(configuration);
        this.configuration = configuration;
    }


    public ManagerConfiguration getConfiguration() {
        return configuration;
    }


    @Override
    public String getName() {
        return keys[1];
    }


    @Override
    public String getParametersString() {
        // Only the id is reported, after keys[0]; the configuration content is not rendered.
        return keys[0] + id;
    }


    @Override
    protected void accept(EventHandler handler) {
        ((ManagerConfigurationMsg.Handler)handler).handle(this);
    }

    /**
     * Built at class initialization; getName uses index 1 and getParametersString uses index 0.
     */
    private final static String[] keys = {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x56;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int i = 0;
        for (int j = chars.length; j > i; i++) {
            chars[i] ^= ((i % 5) == 0 ? 63 : (i % 5) == 1 ? 68 : (i % 5) == 2 ? 10 : (i % 5) == 3 ? 107 : 86);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(ManagerConfigurationMsg message);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 8;
        }

        public Class getMessageClass() {
            return ManagerConfigurationMsg.class;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
            ManagerConfigurationMsg msg = (ManagerConfigurationMsg) message;
            // The entire configuration is handed over as one object, so no field order is kept in
            // this class; both directions depend on XmlObjectAssembler alone.
            XmlObjectAssembler.store(msg.getConfiguration(), output);
        }

        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            // If the stream holds an object of another type, this cast throws ClassCastException
            // before any message is built.
            ManagerConfiguration v0 = (ManagerConfiguration) XmlObjectAssembler.restore(input);
            return new ManagerConfigurationMsg(session, id, v0);
        }
    }
}
