/*
 * Carries a security-service configuration as a manager message. createOutgoing asks GetIdRequest
 * for a new id, and the constructor checks the configuration with Assert.notNull before storing
 * it. The nested Assembler streams only that configuration through XmlObjectAssembler, with the id
 * supplied to restore from outside the payload. accept casts the handler to this class's Handler,
 * and the labels built at class load give the name and the parameter prefix.
 */
package com.elrorio.inet.mft.management.messages;

import java.io.OutputStream;
import java.io.InputStream;
import java.io.IOException;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetSecurityServiceConfigurationMsg extends ManagerMsg
{

    private final SecurityServiceConfiguration configuration;
    /**
     * Evaluated once at class load; here index 1 is the name and index 0 the prefix placed before
     * the id, the reverse of the neighbouring searching message.
     */
    private static final String[] labels = new String[]{decode(toChars("")), decode(toChars(""))};

    public static SetSecurityServiceConfigurationMsg createOutgoing(Session session, SecurityServiceConfiguration config)
    {
        // The id is fetched by firing a GetIdRequest on the session first, so each call to this
        // factory involves that request before the message exists.
        return new SetSecurityServiceConfigurationMsg(session, new GetIdRequest(session).fire().getId(), config);
    }

    public SetSecurityServiceConfigurationMsg(Session session, long messageId, SecurityServiceConfiguration config)
    {
        super(session, messageId);
        Assert.notNull(config);
        this.configuration = config;
    }

    public SecurityServiceConfiguration getConfiguration()
    {
        return this.configuration;
    }

    @Override
    public String getName()
    {
        return labels[1];
    }

    @Override
    public String getParametersString()
    {
        return SetSecurityServiceConfigurationMsg.labels[0] + id;
    }

    /**
     * The cast requires the handler to implement this class's Handler; any other type raises
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler)
    {
        ((SetSecurityServiceConfigurationMsg.Handler) eventHandler).handle(this);
    }

    private static char[] toChars(String s)
    {
        char[] cs = s.toCharArray();
        // A single character is XORed with 0x23 here and with the index-0 key 0x46 in decode, a
        // net change of 0x65.
        if (cs.length == 1)
        {
            cs[0] ^= 0x23;
        }
        return cs;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] cs)
    {
        for (int i = 0; i < cs.length; i++)
        {
            int key;
            // Keys are picked by position modulo five, so index 8 gives 8 % 5 = 3 and key 0x4F.
            switch (i % 5)
            {
                case 0:
                    key = 0x46;
                    break;
                case 1:
                    key = 0x16;
                    break;
                case 2:
                    key = 0x23;
                    break;
                case 3:
                    key = 0x4F;
                    break;
                default:
                    key = 0x23;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        // Works on the passed array in place, then interns the resulting String.
        return new String(cs).intern();
    }

    public interface Handler extends EventHandler {
        void handle(SetSecurityServiceConfigurationMsg message);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 155;
        }

        public Class getMessageClass() {
            return SetSecurityServiceConfigurationMsg.class;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
            SetSecurityServiceConfigurationMsg msg = (SetSecurityServiceConfigurationMsg) message;
            // The configuration is the whole payload; restore reads back one XmlObjectAssembler
            // record and casts it to SecurityServiceConfiguration.
            XmlObjectAssembler.store(msg.getConfiguration(), output);
        }

        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            SecurityServiceConfiguration v0 = (SecurityServiceConfiguration) XmlObjectAssembler.restore(input);
            return new SetSecurityServiceConfigurationMsg(session, id, v0);
        }
    }
}
