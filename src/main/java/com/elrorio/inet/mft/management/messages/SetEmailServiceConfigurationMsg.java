/*
 * Carries an email service configuration together with a Properties set as one management message.
 * createOutgoing draws a new id from a GetIdRequest fired on the session, while restore in the
 * nested Assembler reuses the id it is handed. The Assembler writes the configuration and then the
 * properties with XmlObjectAssembler and reads them back in that order, and accept passes the
 * finished message to a Handler.
 */
package com.elrorio.inet.mft.management.messages;

import java.io.OutputStream;
import java.io.InputStream;
import java.io.IOException;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.util.Properties;

public class SetEmailServiceConfigurationMsg
    extends ManagerMsg {

    private final EmailServiceConfiguration configuration;
    private final Properties properties;


    public static SetEmailServiceConfigurationMsg createOutgoing(
        Session session,
        EmailServiceConfiguration configuration,
        Properties properties)
    {
        return new SetEmailServiceConfigurationMsg(session, new GetIdRequest(session).fire().getId(), configuration, properties);
    }

    public SetEmailServiceConfigurationMsg(
        Session session,
        long id,
        EmailServiceConfiguration configuration,
        Properties properties)
    {
        super(session, id);
        // Both arguments go through Assert.notNull, including the values produced by restore.
        Assert.notNull(configuration);
        this.configuration = configuration;
        Assert.notNull(properties);
        this.properties = properties;
    }


    public EmailServiceConfiguration getConfiguration() {
        return configuration;
    }

    public Properties getProperties() {
        // Returns the Properties object itself rather than a copy, so changes made by the caller
        // show in the message.
        return properties;
    }

    /**
     * Returns name of this message.
     *
     * @return name of this message.
     */
    @Override
    public String getName() {
        // Here the name is labels[0] and the parameter prefix is labels[1], the reverse of the
        // order used by SetDBDriversMsg.
        return labels[0];
    }

    /**
     * Returns string representation of the parameters of this message.
     *
     * @return string representation of the parameters of this message.
     */
    @Override
    public String getParametersString() {
        return labels[1] + id;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((SetEmailServiceConfigurationMsg.Handler)eventHandler).handle(this);
    }

    private static final String[] labels = new String[] {
		decode(toXorChars("")),
		decode(toXorChars(""))
	};

	private static char[] toXorChars(String str) {
		char[] chars = str.toCharArray();
		// Only a one-char string gets this extra XOR with 0x58; empty or longer input passes to
		// decode unchanged.
		if(chars.length == 1)
			chars[0] = (char)(chars[0] ^ 0x58);
		return chars;
	}

	private static String decode(char[] chars) {
		for(int i = 0, len = chars.length; i < len; ++i)
			chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 21 : (i % 5 == 1 ? 11 : (i % 5 == 2 ? 33 : (i % 5 == 3 ? 36 : 88)))));
		return new String(chars).intern();
	}

    public interface Handler extends EventHandler {
        void handle(SetEmailServiceConfigurationMsg message);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 162;
        }

        public Class getMessageClass() {
            return SetEmailServiceConfigurationMsg.class;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
            SetEmailServiceConfigurationMsg msg = (SetEmailServiceConfigurationMsg) message;
            XmlObjectAssembler.store(msg.getConfiguration(), output);
            // The configuration is written before the properties, and restore reads them in that
            // same order; changing the order on one side only breaks the pairing.
            XmlObjectAssembler.store(msg.getProperties(), output);
        }

        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            EmailServiceConfiguration v0 = (EmailServiceConfiguration) XmlObjectAssembler.restore(input);
            Properties v1 = (Properties) XmlObjectAssembler.restore(input);
            return new SetEmailServiceConfigurationMsg(session, id, v0, v1);
        }
    }
}
