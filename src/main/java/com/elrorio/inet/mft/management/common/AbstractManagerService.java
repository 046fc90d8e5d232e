package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ChannelEventListener;
import com.elrorio.inet.InboundMessageEvent;
import com.elrorio.inet.IncomingEvent;
import com.elrorio.inet.MessageEventListener;
import com.elrorio.inet.MessageReceivedEvent;
import com.elrorio.inet.MessageSentEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.SessionEventListener;
import com.elrorio.util.net.PortRange;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PropertiesPersistenceDelegate;
import com.elrorio.inet.vfs.VfsPersistenceDelegate;
import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.files.jce.JCE;
import com.elrorio.util.net.ssl.SSLContextTools;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.xml.XMLDataWriter;

import java.security.KeyStore;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

public abstract class AbstractManagerService
implements GetIdRequest.Handler, SessionEventHandler, SessionEventListener, ChannelEventListener, MessageEventListener {

    private static final String[] decodedStrings;
    /**
     * The name of the message channel.
     */
    protected static final String MESSAGE_CHANNEL_KEY = fromXorChars(toXorChars(""));

    /**
     * The Id sequence name.
     */
    protected static final String ID_SEQUENCE_KEY = fromXorChars(toXorChars(""));

    /**
     * An array of the message assemblers.
     */
    protected static final ManagerMsgAssembler[] ASSEMBLERS;

    /**
     * The {@link SSLContext} used by the manager.
     */
    protected final SSLContext sslContext;

    /**
     * The event context.
     */
    protected final EventContext context;

    /**
     * The Manager configuration.
     */
    protected ManagerConfiguration configuration;

    /**
     * Flag indicating whether to log the messages.
     */
    protected boolean logMessages;

    protected final Logger logger;

    /**
     * Constructs the new manager service with the specified parameters.
     *
     * @param context        the event context.
     * @param eventKeyStore  the key store file used for the SSL context.
     * @param eventStorePass the key store password.
     * @param configuration  the manager configuration.
     */
    public AbstractManagerService(EventContext context, String eventKeyStore,
                                  String eventStorePass, ManagerConfiguration configuration) throws Exception {
        Assert.notNull(context);
        this.context = context;

        KeyStore ks = (KeyStore) JCE.keyStoreFile(new FileSource(eventKeyStore), eventStorePass).read();
        sslContext = SSLContextTools.createContext(
            decodedStrings[2], ks, eventStorePass, SSLContextTools.DEFAULT_PARAMETERS, false);

        Assert.notNull(configuration);
        this.configuration = configuration;

        logger = Logger.getLogger(decodedStrings[1]);
        logMessages = this.configuration.getDebug();
    }

    public void handle(GetIdRequest request) {
        request.setId(nextOutgoingId(request.getSession()));
    }

    /**
     * Writes the event's message to the session's message channel.
     *
     * @param incomingEvent the incoming event.
     */
    public void handle(IncomingEvent incomingEvent) {
        Session session = incomingEvent.getSession();

        try {
            MessageChannel channel = (MessageChannel) session.getAttribute(MESSAGE_CHANNEL_KEY);
            channel.writeMessage((ManagerMsg) incomingEvent.getMessage());
            new MessageSentEvent(session, incomingEvent.getMessage()).fire();
            incomingEvent.setHandled();
        } catch (Throwable e) {
            logger.log(Level.WARNING, decodedStrings[3], e);
            session.close();
        }
    }

    /**
     * Reads a message from the session's message channel.
     *
     * @param inboundEvent the inbound message event.
     */
    public void handle(InboundMessageEvent inboundEvent) {
        Session session = inboundEvent.getSession();

        try {
            MessageChannel channel = (MessageChannel) session.getAttribute(MESSAGE_CHANNEL_KEY);
            ManagerMsg message = channel.readMessage(session);
            new MessageReceivedEvent(session, message).fire();
            inboundEvent.setMessage(message);
        } catch (Throwable e) {
                logger.log(Level.WARNING, decodedStrings[5], e);
            session.close();
        }
    }

    /**
     * Logs the {@link MessageSentEvent} if logMessages is set.
     *
     * @param sentEvent the message sent event.
     */
    public void handle(MessageSentEvent sentEvent) {
        if (logMessages) {
            logger.log(Level.FINE, decodedStrings[0] + sentEvent.getMessage());
        }
    }

    /**
     * Logs the {@link MessageReceivedEvent} if logMessages is set.
     *
     * @param receivedEvent the message received event.
     */
    public void handle(MessageReceivedEvent receivedEvent) {
        if (logMessages) {
            logger.log(Level.FINE, decodedStrings[4] + receivedEvent.getMessage());
        }
    }

    /**
     * Initializes the message channel for the specified {@link Session}.
     *
     * @param session the session to initialize.
     */
    protected void initMessageChannel(Session session) {
        MessageChannel messageChannel = new MessageChannel();
        session.setAttribute(MESSAGE_CHANNEL_KEY, messageChannel);
    }

    /**
     * Binds this service as handler of the session events.
     *
     * @param session the Session to configure.
     */
    protected void bindSessionEvents(Session session) {
        session.bind(GetIdRequest.class, this);

        session.bind(IncomingEvent.class, this);
        session.bind(InboundMessageEvent.class, this);
        session.bind(MessageSentEvent.class, this);
        session.bind(MessageReceivedEvent.class, this);
    }

    /**
     * Binds the message assemblers to the session.
     *
     * @param session    the session being bound.
     * @param assemblers array of manager messages assemblers.
     */
    protected void bindMessageAssemblers(Session session, ManagerMsgAssembler[] assemblers) {
        for (int i = 0; i < assemblers.length; ++i) {
            ManagerMsgAssembler messageAssembler = assemblers[i];

            session.setAttribute(new Integer(messageAssembler.getMessageType()),
                messageAssembler);
            session.setAttribute(messageAssembler.getMessageClass(), messageAssembler);
        }
    }

    /**
     * Returns the next outgoing message id of the session.
     *
     * @param session the session to take the outgoing message id from.
     * @return the id to use for this outgoing message.
     */
    protected long nextOutgoingId(Session session) {
        return ((Sequence) session.getAttribute(ID_SEQUENCE_KEY)).nextValue();
    }

    static {
        decodedStrings = new String[] {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")) };

        ASSEMBLERS = new ManagerMsgAssembler[] {new HelloMsgAssembler(), new PasswordMsgAssembler(),
            new OkMsgAssembler(), new ErrorMsgAssembler()};
        XMLDataWriter.registerDelegate(PortRange.class, new PortRange.Delegate());
        XMLDataWriter.registerDelegate(Account.class, new PropertiesPersistenceDelegate());
        XMLDataWriter.registerDelegate(Group.class, new VfsPersistenceDelegate());
    }

    private static char[] toXorChars(String chars) {
        char[] cs = chars.toCharArray();
        if (cs.length == 1) cs[0] ^= 57;
        return cs;
    }

    private static String fromXorChars(char[] xoredChars) {
        for (int i = 0, len = xoredChars.length; i < len; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 96; break;
                case 1: mask = 113; break;
                case 2: mask = 61; break;
                case 3: mask = 76; break;
                default: mask = 57; break;
            }
            xoredChars[i] ^= mask;
        }
        return new String(xoredChars).intern();
    }
}
