package com.elrorio.inet.mft.management.messages;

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
        Assert.notNull(configuration);
        this.configuration = configuration;
        Assert.notNull(properties);
        this.properties = properties;
    }


    public EmailServiceConfiguration getConfiguration() {
        return configuration;
    }

    public Properties getProperties() {
        return properties;
    }

    /**
     * Returns name of this message.
     *
     * @return name of this message.
     */
    @Override
    public String getName() {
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
		if(chars.length == 1)
			chars[0] = (char)(chars[0] ^ 0x58);
		return chars;
	}

	private static String decode(char[] chars) {
		for(int i = 0, len = chars.length; i < len; ++i)
			chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 21 : (i % 5 == 1 ? 11 : (i % 5 == 2 ? 33 : (i % 5 == 3 ? 36 : 88)))));
		return new String(chars).intern();
	}
}
