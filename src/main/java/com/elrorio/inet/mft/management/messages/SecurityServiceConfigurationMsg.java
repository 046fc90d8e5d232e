/*
 * Carries a security-service configuration as one manager message. The constructor requires a
 * non-null configuration. The Assembler stores it as a single object through XmlObjectAssembler
 * and, on restore, casts the result back to SecurityServiceConfiguration. accept dispatches the
 * message to a SecurityServiceConfigurationMsg.Handler.
 */
package com.elrorio.inet.mft.management.messages;

import java.io.OutputStream;
import java.io.InputStream;
import java.io.IOException;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SecurityServiceConfigurationMsg extends ManagerMsg {

    private final SecurityServiceConfiguration configuration;

    /**
     * The configuration must pass Assert.notNull; restore also builds through this constructor.
     */
    public SecurityServiceConfigurationMsg(Session session, long id, SecurityServiceConfiguration configuration) {
        super(session, id);
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public SecurityServiceConfiguration getConfiguration() {
        return configuration;
    }

    //- ManagerMsg --------------------------------------- -----------------//

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        return strings[0] + id;
    }

    /**
     * The cast raises ClassCastException for a handler of any other type.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((SecurityServiceConfigurationMsg.Handler) handler).handle(this);
    }

    /**
     * Initialised once; getName reads slot 1, and getParametersString reads slot 0 with the id
     * after it.
     */
    private static final String[] strings = {
        decodeString(prepareKey("")),
        decodeString(prepareKey(""))
    };

    /**
     * Only a one-character input is changed, by XOR with 49.
     */
    private static char[] prepareKey(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            int mask = 49;
            cs[0] = ((char)(cs[0] ^ mask));
        }
        return cs;
    }

    /**
     * Each char is XORed with a value chosen by its index modulo 5, then the result is interned.
     */
    private static String decodeString(char[] cs) {
        int l = cs.length;
        for (int i = 0; i < l; i++) {
            cs[i] = ((char)(cs[i] ^ ((char)(i % 5 == 0 ? 50 : i % 5 == 1 ? 47 : i % 5 == 2 ? 101 : i % 5 == 3 ? 82 : 49))));
        }

        return (new String(cs)).intern();
    }

    public interface Handler extends EventHandler {
        void handle(SecurityServiceConfigurationMsg message);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            // Type number 154 identifies this message kind.
            return 154;
        }

        public Class getMessageClass() {
            return SecurityServiceConfigurationMsg.class;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
            SecurityServiceConfigurationMsg msg = (SecurityServiceConfigurationMsg) message;
            // The only field is written as one object, so restore reads exactly one object.
            XmlObjectAssembler.store(msg.getConfiguration(), output);
        }

        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            // If the stored object is not a SecurityServiceConfiguration, this cast throws
            // ClassCastException.
            SecurityServiceConfiguration v0 = (SecurityServiceConfiguration) XmlObjectAssembler.restore(input);
            return new SecurityServiceConfigurationMsg(session, id, v0);
        }
    }
}
