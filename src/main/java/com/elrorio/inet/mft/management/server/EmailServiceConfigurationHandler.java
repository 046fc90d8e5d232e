/*
 * Keeps the email service configuration and a Properties set, each read from its DataFile at
 * construction or taken from static defaults. It serves both to domains and to management
 * sessions. Attaching a domain binds this handler for email configuration, email sending, ad hoc
 * transfer formatting and property resolution. Binding a session registers the get and set
 * messages with their assemblers. A set message writes both files, swaps the volatile fields and
 * fires EmailConfigurationChangedEvent, while sending and formatting read whichever objects are
 * current.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.AdHocTransferEmailListener;
import com.elrorio.inet.mft.AdHocTransferEmailRequest;
import com.elrorio.inet.mft.EmailSender;
import com.elrorio.inet.mft.EmailSenderListener;
import com.elrorio.inet.mft.EmailServiceConfig;
import com.elrorio.inet.mft.EventContext2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.ResolvePropertyEvent;
import com.elrorio.inet.mft.common.ResolvePropertyListener;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.LinkExpiresRange;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.EmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetEmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetEmailServiceConfigurationMsg;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFormat;
import com.elrorio.inet.mft.workflow.actions.SendEmailAction;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;

public class EmailServiceConfigurationHandler extends ManagerServiceBase implements HttpsRestartListener, EventContext2, EmailSenderListener, AdHocTransferEmailListener, ResolvePropertyListener, MessageHandler, DataFormatException, GetEmailServiceConfigurationMsg.Handler, SetEmailServiceConfigurationMsg.Handler {

    /**
     * Default settings: port 25, empty strings, all three boolean switches false, and a
     * LinkExpiresRange of (5, 90, 5).
     */
    private static final EmailServiceConfiguration defaultConfiguration = new EmailServiceConfiguration("", 25, "", "", "", "", "", "", "", false, false, false, new LinkExpiresRange(5, 90, 5));
    /**
     * Assigned in the static block at the end of the class. That block runs after messages is
     * built because static initializers execute in text order, and the block uses messages for its
     * keys.
     */
    private static final Properties defaultProperties;
    private final DataFile<EmailServiceConfiguration> configFile;
    private final DataFile<Properties> propertiesFile;
    /**
     * Volatile so unsynchronized readers see objects replaced by the synchronized set handler.
     * Readers copy the field to a local so they use one snapshot throughout.
     */
    private volatile EmailServiceConfiguration configuration;
    private volatile Properties properties;

    public EmailServiceConfigurationHandler(EventContext context, DataFile<EmailServiceConfiguration> configFile, DataFile<Properties> propertiesFile) throws IOException {
        super(context);
        Assert.notNull(configFile);
        this.configFile = configFile;
        // When the file cannot be read, the shared static default object itself becomes the
        // configuration.
        this.configuration = readOrDefault(this.configFile, defaultConfiguration);

        Assert.notNull(propertiesFile);
        this.propertiesFile = propertiesFile;
        // When the file cannot be read, properties is defaultProperties itself, and the copy on
        // the next line returns early because source and target are the same object.
        this.properties = readOrDefault(this.propertiesFile, defaultProperties);
        // Adds keys missing from the loaded file with their default values; keys present in the
        // file keep the file's values.
        copyMissingProperties(defaultProperties, properties);
        logger.log(Level.INFO, messages[7]);

        // Bindings are registered last, so no event reaches this handler before both fields are
        // set.
        registerBindings();
    }

// <editor-fold defaultstate="collapsed" desc="Handlers">

    public void handle(AttachEvent attachEvent) {
        // Each attached domain gets its own bindings to this single handler.
        Domain domain = attachEvent.getDomain();
        domain.bind(EmailServiceConfig.class, this);
        domain.bind(EmailSender.class, this);
        domain.bind(AdHocTransferEmailRequest.class, this);
        domain.bind(ResolvePropertyEvent.class, this);
    }

    /**
     * Copies only the sender, link expiry range and the two switches; host and credentials are not
     * copied into the config.
     */
    public void writeConfiguration(EmailServiceConfig config) {
        EmailServiceConfiguration configuration = this.configuration;
        config.setSender(configuration.getSender());
        config.setLinkExpiresRange(configuration.getLinkExpiresRange());
        config.setEnableAdHocTransfer(configuration.isEnableAdHocTransfer());
        config.setEnablePasswordProtection(configuration.isEnablePasswordProtection());
    }

    /**
     * Any failure, including a disabled service, is only logged, and the sender is then left
     * unmarked as handled.
     */
    public void onSendEmail(EmailSender emailSender) {
        try {
            sendEmail(emailSender.getRecipient(), emailSender.getSender(), emailSender.getSubject(), emailSender.getBody());
            emailSender.setHandled();
        } catch (Exception e) {
            logFailure(e);
        }
    }

    /**
     * Throws RequestException when ad hoc transfer is disabled. The account's username is used
     * when it is a valid string; otherwise the login is used.
     */
    public boolean formatAdHocEmail(AdHocTransferEmailRequest request, EventContext context) throws Request.RequestException {
        boolean flag = FileBackedStore.flag;   
        if (!configuration.isEnableAdHocTransfer()) {
            throw new Request.RequestException(request, messages[3]);
        }
        Account account = request.getAccount();
        String userName = StringTools.isValidString(account.getUsername()) ? account.getUsername() : account.getLogin();

        // The property value goes through Variables.emailFilter with the user name; a missing
        // property yields null.
        String preBody = lookupProperty(messages[2], Variables.emailFilter(userName));
        String serverNameProperty = getPropertyValue(messages[5]);
        // A valid server-name property overrides the server name carried by the request.
        String serverName = StringTools.isValidString(serverNameProperty) ? serverNameProperty : request.getServerName();
        Integer serverPort = request.getServerPort();
        char[] password = request.getPassword();
        // The port property is read only when the request carries no port. A malformed value
        // throws NumberFormatException outside the try block below.
        if (serverPort == null) {
            String portProperty = getPropertyValue(messages[1]);
            if (StringTools.isValidString(portProperty)) {
                serverPort = Integer.parseInt(portProperty);
            }
        }

        EmailFormat format = new EmailFormat();
        format.setMessage(request.getMessage());
        format.setPreBody(preBody);
        format.setServerName(serverName);
        format.setServerPort(serverPort);
        // Password info is added only when protection is enabled and the request carries a
        // password.
        if (configuration.isEnablePasswordProtection() && password != null) {
            format.setPasswordInfo(lookupProperty(messages[4], Variables.emailPasswordFilter(password)));
        }

        try {
            // Formatting failures are logged and rethrown as RequestException with the original
            // exception's message.
            request.setFormattedMessage(format.format(request.getSource(), context));
        } catch (Exception e) {
            logFailure(e);
            throw new Request.RequestException(request, e.getMessage());
        }
        if (flag) {
            int count =  AbstractEvent.counter;
                        AbstractEvent.counter = count + 1;
        }
        return true;
    }

    /**
     * An absent key sets a null value.
     */
    public void resolveProperty(ResolvePropertyEvent resolvePropertyEvent) {
        resolvePropertyEvent.setValue(getPropertyValue(resolvePropertyEvent.getKey()));
    }


// </editor-fold>

    public void handle(BindEvent bindEvent) {
        Session session = bindEvent.getSession();
        session.bind(GetEmailServiceConfigurationMsg.class, this);
        session.bind(SetEmailServiceConfigurationMsg.class, this);
        registerAssemblers(session, assemblers);
    }

    public void writeSettings(EmailSettingsRequest request) {
        // Passes the current configuration and properties objects to the request.
        request.setConfiguration(configuration, properties);
    }

    public void handle(GetEmailServiceConfigurationMsg msg) {
        // The reply reuses the request's session and id so the client can match it.
        new EmailServiceConfigurationMsg(msg.getSession(), msg.getId(), configuration, properties).send();
        msg.setHandled();
    }

    /**
     * Synchronized so set messages are applied one at a time. The configuration is written before
     * the properties, so if the properties write fails, the new configuration is already saved and
     * held while the old properties remain, and an error reply is sent.
     */
    public synchronized void handle(SetEmailServiceConfigurationMsg msg) {
        try {
            configuration = writeValue(configFile, msg.getConfiguration());
            // Received properties are stored as they are, without filling in missing defaults.
            properties = writeValue(propertiesFile, msg.getProperties());
            // Fired only after both writes succeed.
            new EmailConfigurationChangedEvent(context, configuration, properties).fire();
            sendSuccess(msg.getSession(), msg.getId());
        } catch(Throwable e) {
            sendError(msg.getSession(), msg.getId(), messages[0], e.toString());
        } finally {
            // The message is marked handled on success and on failure alike.
            msg.setHandled();
        }
    }

    private void registerBindings() {
        context.bind(AttachEvent.class, this);
        context.bind(BindEvent.class, this);
        context.bind(EmailSettingsRequest.class, this);
    }

    private <T> T readOrDefault(DataFile<T> dataFile, T value) throws IOException {
        // Reads the file only when readAllowed reports true; otherwise the given value is returned
        // unchanged.
        return dataFile.readAllowed() ? dataFile.read() : value;
    }

    private <T> T writeValue(DataFile<T> dataFile, T value) throws IOException {
        dataFile.write(value);
        return value;
    }

    /**
     * Synchronized, so concurrent sends are serialized. Throws IOException when the configured
     * service is disabled.
     */
    private synchronized void sendEmail(String recipient, String sender, String subject, String body) throws Exception {
        EmailServiceConfiguration configuration = this.configuration;
        if (!configuration.isEnabled()) {
            throw new IOException(messages[8]);
        }
        SendEmailAction action = new SendEmailAction();
        action.setHostname(configuration.getHost());
        action.setPort(configuration.getPort());
        action.setConnectionType(configuration.getConnectionType());
        action.setUsername(configuration.getUsername());
        action.setPassword(configuration.getPassword());
        action.setPublicEncryptionKey(configuration.getEncryptionKeyAlias());
        action.setPrivateSigningKey(configuration.getSigningKeyAlias());
        // A valid sender from the caller wins; otherwise the configured sender is used.
        action.setFrom(StringTools.isValidString(sender) ? sender : configuration.getSender());
        action.setTo(recipient);
        action.setSubject(subject);
        action.setBody(body);
        action.setDebugFile(configuration.getDebugFile());
        action.execute(new Domain("", ""), "");
    }

    private String getPropertyValue(String key) {
        return lookupProperty(key, null);
    }

    /**
     * The function is applied only when both it and the property are non-null; otherwise the raw
     * property, possibly null, is returned.
     */
    private String lookupProperty(String key, UnaryFunction<String, String> function) {
        String property = properties.getProperty(key);
        return function != null && property != null ? function.evaluate(property) : property;
    }

    /**
     * Returns at once when both arguments are the same object, since nothing could be missing.
     */
    private void copyMissingProperties(Properties from, Properties to) {
        boolean flag = FileBackedStore.flag;   
        if (from == to) return;
        for (Object keyObject : from.keySet()) {
            String key = keyObject.toString();
            if (!to.containsKey(key)) {
                to.setProperty(key, from.getProperty(key));
            }
            if (flag) {
                break;
            }
        }
    }

    private void logFailure(Exception e) {
        // Logs at WARNING with the exception attached.
        logger.log(Level.WARNING, messages[6], e);
    }

    private final static String[] messages = new String[] {
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars(""))
    };

    /**
     * Assemblers for the three message types, shared by every session.
     */
    private final static ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
            new GetEmailServiceConfigurationMsg.Assembler(),
            new EmailServiceConfigurationMsg.Assembler(),
            new SetEmailServiceConfigurationMsg.Assembler()
    };

    static {
        // Keys come either from the messages table, so lookups elsewhere match them, or from
        // strings built inline.
        defaultProperties = new Properties();
        defaultProperties.setProperty(messages[5], "");
        defaultProperties.setProperty(messages[1], "");
        defaultProperties.setProperty(decodeStrings(toXorChars("")), decodeStrings(toXorChars("")));
        defaultProperties.setProperty(messages[2], decodeStrings(toXorChars("")));
        defaultProperties.setProperty(messages[4], decodeStrings(toXorChars("")));
        defaultProperties.setProperty(decodeStrings(toXorChars("")), decodeStrings(toXorChars("")));
        defaultProperties.setProperty(decodeStrings(toXorChars("")), decodeStrings(toXorChars("")));
        defaultProperties.setProperty(decodeStrings(toXorChars("")), decodeStrings(toXorChars("")));
        defaultProperties.setProperty(decodeStrings(toXorChars("")), decodeStrings(toXorChars("")));

    }
   /**
    * Only a one-character string is changed, by XOR with 76.
    */
   private static char[] toXorChars(String text) {
       char[] arr = text.toCharArray();
       if (arr.length == 1) {
           arr[0] = (char) (arr[0] ^ (char) 76);
       }
       return arr;
   }

   /**
    * Uses the same positional scheme as elsewhere, with its own five keys. For example, index 3
    * uses 86 and index 9 gives 9 % 5 = 4, so it uses 76.
    */
   private static String decodeStrings(char[] text) {
       char[] result = text;
       for (int i=0; i<result.length; i++) {
           char current = result[i];
           int key;
           switch (i%5) {
               case 0: { key = (int) 124;  break; }
               case 1: { key = (int) 36;  break; }
               case 2: { key = (int) 57;  break; }
               case 3: { key = (int) 86;  break; }
               default: { key = (int) 76;  break; }
           }
           result[i] = (char) (current ^ (char) key);
       }
       return new String(result).intern();
   }
}
