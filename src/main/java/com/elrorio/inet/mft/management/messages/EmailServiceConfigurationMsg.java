/*
 * Carries an EmailServiceConfiguration together with a Properties set as one manager message.
 * createOutgoing first obtains a fresh id by firing a GetIdRequest on the session and then builds
 * the message. The public constructor is also used by the Assembler's restore with the id from the
 * stream. Both parts are written by store and read back by restore in the same order through
 * XmlObjectAssembler. accept dispatches to the nested Handler, and labels supply the name and the
 * parameter prefix.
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

public class EmailServiceConfigurationMsg extends ManagerMsg {
    private final EmailServiceConfiguration configuration;
    private final Properties properties;
    /**
     * getName uses labels[0], and getParametersString uses labels[1] as the prefix before the id.
     */
    private static final String[] labels = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
        };

    /**
     * The id request is fired before the constructor runs, so if it throws, no message is created.
     */
    public static EmailServiceConfigurationMsg createOutgoing(Session session, 
            EmailServiceConfiguration configuration, Properties properties) {
        return new EmailServiceConfigurationMsg(session, 
        new GetIdRequest(session).fire().getId(), configuration,
                properties);
    }

    /**
     * Each argument is passed to Assert.notNull before it is assigned, so the configuration check
     * runs before the properties check.
     */
    public EmailServiceConfigurationMsg(Session session, long id, EmailServiceConfiguration configuration,
            Properties properties) {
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

    @Override
    public String getName() {
        return labels[0];
    }

    @Override
    public String getParametersString() {
        return labels[1] + id;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((EmailServiceConfigurationMsg.Handler) eventHandler).handle(this);
    }

    // Decodes an obfuscated string constant with a repeating five-char XOR key.
    private static String xorDecode(char[] chars) {
        char[] buffer = chars;
        int length = chars.length;
        // The XOR is applied in place at key position i % 5; at index 3 the key char is 'K'.
        for (int i = 0; i < length; i++)
            buffer[i] ^= (i % 5 == 0 ? 'K' : i % 5 == 1 ? '\016' : i % 5 == 2 ? 'w' : i % 5 == 3 ? 'K' : '*');
        return new String(buffer).intern();
    }
    
    // Converts the encoded constant to chars; single-char constants get an extra XOR.
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        {
            // Only a constant of length one is changed here: it gets '*' and then 'K' from index 0
            // in xorDecode.
            if (chars.length == 1)
                chars[0] ^= '*';
        }
        return chars;
    }

    public interface Handler extends EventHandler {
        void handle(EmailServiceConfigurationMsg message);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 161;
        }

        public Class getMessageClass() {
            return EmailServiceConfigurationMsg.class;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
            EmailServiceConfigurationMsg msg = (EmailServiceConfigurationMsg) message;
            // The configuration goes out first and the properties second; restore depends on this
            // order.
            XmlObjectAssembler.store(msg.getConfiguration(), output);
            XmlObjectAssembler.store(msg.getProperties(), output);
        }

        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            EmailServiceConfiguration v0 = (EmailServiceConfiguration) XmlObjectAssembler.restore(input);
            // The objects are read in the order they were written, so the first restore call must
            // return the configuration; a swapped stream fails on the casts.
            Properties v1 = (Properties) XmlObjectAssembler.restore(input);
            return new EmailServiceConfigurationMsg(session, id, v0, v1);
        }
    }
}
