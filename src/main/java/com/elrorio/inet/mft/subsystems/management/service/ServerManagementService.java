/*
 * Runs a management server that accepts manager connections over TLS, checks them against a
 * configured password, and then serves configuration and control requests on each session.
 * actualStart reads the configuration and keystore, builds an SSL context, starts an acceptor
 * thread and binds BindEvent. Each bound session then gets an id sequence, a message channel, the
 * message assemblers and bindings to this object's handlers. The RequestContext2 handler runs the
 * login handshake, and later messages go to per-type handlers that reply with Ok, Error or data
 * messages. The configuration and task fields are shared by the start/stop path and the
 * synchronized configuration handlers.
 */
package com.elrorio.inet.mft.subsystems.management.service;

import com.elrorio.inet.NamedRequest;
import com.elrorio.inet.InboundMessageEvent;
import com.elrorio.inet.IncomingEvent;
import com.elrorio.inet.RequestContext2;
import com.elrorio.inet.ConnectionAcceptorTask;
import com.elrorio.inet.MessageEventListener;
import com.elrorio.inet.ChannelEventListener;
import com.elrorio.inet.SessionEventListener;
import com.elrorio.inet.mft.common.ManagerConnectedEvent;
import com.elrorio.inet.mft.common.ManagerDisconnectedEvent;
import com.elrorio.inet.mft.common.DomainFinder;
import com.elrorio.inet.mft.common.DomainLister;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.StringPairRequest;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.ErrorMsgAssembler;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.HelloMsg;
import com.elrorio.inet.mft.management.common.HelloMsgAssembler;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.ManagerMsgUnknown;
import com.elrorio.inet.mft.management.common.MessageChannel;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.common.OkMsgAssembler;
import com.elrorio.inet.mft.management.common.PasswordMsg;
import com.elrorio.inet.mft.management.common.PasswordMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetSearchingServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.HeartBeatMsg;
import com.elrorio.inet.mft.management.messages.ManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.inet.mft.management.messages.RunTriggerMessage;
import com.elrorio.inet.mft.management.messages.SearchingServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetSearchingServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetTimeAccessServiceMessage;
import com.elrorio.inet.mft.management.messages.SetUploadLimitServiceMessage;
import com.elrorio.inet.mft.management.messages.StartFileIndexingMsg;
import com.elrorio.inet.mft.management.server.LimitEvent;
import com.elrorio.inet.mft.management.server.ManagerServiceBase;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.ConfigurationUpdateRequest;
import com.elrorio.inet.mft.ConfigurationQuery;
import com.elrorio.inet.mft.SetTimeAccessRequest;
import com.elrorio.inet.mft.IndexingRequest;
import com.elrorio.inet.mft.ServiceChangeRequest;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.TransferTask;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.ServiceDisposedEvent;
import com.elrorio.inet.ConnectionStateHandler;
import com.elrorio.inet.ConnectionEventHandler;
import com.elrorio.inet.MessageReceivedEvent;
import com.elrorio.inet.MessageSentEvent;
import com.elrorio.inet.BindEvent;
import com.elrorio.util.net.PortRange;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.ConnectionTask;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.inet.util.connection.SSLSocketConnection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.SessionEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PropertiesPersistenceDelegate;
import com.elrorio.inet.vfs.VfsPersistenceDelegate;
import com.elrorio.inet.SessionOpenedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.net.ssl.SSLContextTools;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.xml.XMLDataWriter;
import com.elrorio.util.service.AbstractService;
import com.elrorio.util.task.MultiThreadedExecutor;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.security.KeyStore;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

/**
 * One instance serves as the handler for every event and message type it binds on a session, so
 * all sessions share its configuration, SSL context and logger. AbstractService drives the
 * lifecycle through actualStart, actualStop and actualDispose.
 */
public class ServerManagementService extends AbstractService<EventContext> implements GetIdRequest.Handler, SessionEventHandler, SessionEventListener, ChannelEventListener, MessageEventListener, MessageHandler, ConnectionEventHandler, ManagerMsgUnknown.Handler, HeartBeatMsg.Handler, QuitMsg.Handler, GetManagerConfigurationMsg.Handler, SetManagerConfigurationMsg.Handler, GetSearchingServiceConfigurationMsg.Handler, SetSearchingServiceConfigurationMsg.Handler, StartFileIndexingMsg.Handler, RunTriggerMessage.Handler, ConnectionStateHandler, TransferTask, SetTimeAccessServiceMessage.Handler, SetUploadLimitServiceMessage.Handler {
    /**
     * Built in the static initializer and registered on every session in handle(BindEvent), so
     * peers can encode and decode these message types.
     */
    protected static final ManagerMsgAssembler[] ASSEMBLERS;
    private static final int MAX_MESSAGE_LENGTH = 128;
    /**
     * Session attribute key under which initMessageChannel stores the MessageChannel that the read
     * and write handlers look up.
     */
    private static final String MESSAGE_CHANNEL_KEY;
    /**
     * Session attribute key for the per-session Sequence that hands out message ids in
     * handle(GetIdRequest).
     */
    private static final String ID_SEQUENCE_KEY;
    private final DataFile<ManagerConfiguration> configurationFile;
    private final DataFile<KeyStore> keystoreFile;
    private final String keystorePassword;
    private final Logger logger;
    /**
     * Built once in actualStart before attach, so every session that reaches the handshake finds
     * it set.
     */
    private SSLContext sslContext;
    /**
     * Read in actualStart and replaced only after a successful file write in
     * handle(SetManagerConfigurationMsg).
     */
    private ManagerConfiguration configuration;
    /**
     * The current acceptor task: startEngine replaces it and stopEngine cancels it.
     */
    private ConnectionTask task;
    public static int reentryFlag = 0;
    /**
     * Holds 45 log and error texts, filled by the static initializer and referenced by index
     * throughout the class.
     */
    private static final String[] messageTexts;

    /**
     * Only validates and stores the arguments and creates the logger; the configuration and
     * keystore files are not read until actualStart.
     */
    public ServerManagementService(DataFile<ManagerConfiguration> configurationFile, DataFile<KeyStore> keystoreFile, String keystorePassword) {
        super();
        int flag = reentryFlag;
        Assert.notNull(keystoreFile);
        this.keystoreFile = keystoreFile;
        Assert.notNull(configurationFile);
        this.configurationFile = configurationFile;
        Assert.notNull(keystorePassword);
        this.keystorePassword = keystorePassword;
        // The static initializer has already filled messageTexts by the time any constructor runs,
        // so indexing it here is valid.
        this.logger = Logger.getLogger(messageTexts[25]);
        this.logger.log(Level.INFO, messageTexts[27]);
        this.logger.log(Level.CONFIG, messageTexts[26] + this);
        if (flag != 0) {
            int counter = AbstractEvent.flowCounter;
            ++counter;
            AbstractEvent.flowCounter = counter;
        }

    }

    /**
     * Relies on handle(BindEvent) having stored the Sequence first; otherwise the attribute lookup
     * yields nothing to draw an id from.
     */
    public void handle(GetIdRequest request) {
        Sequence sequence = (Sequence)request.getSession().getAttribute(ID_SEQUENCE_KEY);
        request.setId(sequence.nextValue());
    }

    /**
     * Writes an outbound message through the session's channel. The event is marked handled only
     * after a successful write and after MessageSentEvent fires. Any Throwable, Errors included,
     * is logged and closes the session, and the event stays unhandled.
     */
    public void handle(IncomingEvent event) {
        Session session = event.getSession();

        try {
            MessageChannel channel = (MessageChannel)session.getAttribute(MESSAGE_CHANNEL_KEY);
            channel.writeMessage((ManagerMsg)event.getMessage());
            (new MessageSentEvent(session, event.getMessage())).fire();
            event.setHandled();
        } catch (Throwable e) {
            this.logger.log(Level.WARNING, messageTexts[34], e);
            session.close();
        }

    }

    /**
     * Reads the next inbound message and stores it on the event. This is how the handshake's
     * read().getMessage() obtains the PasswordMsg. On failure the session is closed and the
     * event's message is never set.
     */
    public void handle(InboundMessageEvent event) {
        Session session = event.getSession();

        try {
            MessageChannel channel = (MessageChannel)session.getAttribute(MESSAGE_CHANNEL_KEY);
            ManagerMsg message = channel.readMessage(session);
            (new MessageReceivedEvent(session, message)).fire();
            event.setMessage(message);
        } catch (Throwable e) {
            this.logger.log(Level.FINE, messageTexts[37], e);
            session.close();
        }

    }

    /**
     * The isLoggable guard skips building the concatenated string, and the message's toString,
     * when FINE logging is off.
     */
    public void handle(MessageSentEvent o) {
        if (this.logger.isLoggable(Level.FINE)) {
            this.logger.log(Level.FINE, messageTexts[36] + o.getMessage());
        }

    }

    /**
     * Same guard as the sent-message logger, applied to received messages.
     */
    public void handle(MessageReceivedEvent o) {
        if (this.logger.isLoggable(Level.FINE)) {
            this.logger.log(Level.FINE, messageTexts[8] + o.getMessage());
        }

    }

    /**
     * Prepares a new session. The order is id sequence, channel, assemblers, and handler bindings
     * last, so handlers become reachable only after the attributes they read are in place.
     */
    public void handle(BindEvent event) {
        Session session = event.getSession();
        // Ids run from 0 up to 2147483647, which is Integer.MAX_VALUE.
        session.setAttribute(ID_SEQUENCE_KEY, new Sequence(0L, 2147483647L));
        this.initMessageChannel(session);
        ManagerServiceBase.registerAssemblers(session, ASSEMBLERS);
        this.bindSessionEvents(session);
    }

    /**
     * Lists the domains afresh on every call and fires a ManagerConnectedEvent carrying the
     * manager's remote address. While reentryFlag is zero, every listed domain gets one.
     */
    public void handle(SessionOpenedEvent o) {
        int flag = reentryFlag;
        Domain[] domains = (new DomainLister(this.context)).dispatch().getDomains();
        int length = domains.length;
        int i = 0;

        while(i < length) {
            Domain domain = domains[i];
            (new ManagerConnectedEvent(domain, o.getSession().getConnection().getRemoteAddress())).fire();
            ++i;
            if (flag != 0) {
                break;
            }
        }

    }

    /**
     * Mirrors the session-opened handler, firing ManagerDisconnectedEvent with the remote address
     * for the listed domains.
     */
    public void handle(SessionEvent event) {
        int flag = reentryFlag;
        Domain[] domains = (new DomainLister(this.context)).dispatch().getDomains();
        int length = domains.length;
        int i = 0;

        while(i < length) {
            Domain domain = domains[i];
            (new ManagerDisconnectedEvent(domain, event.getSession().getConnection().getRemoteAddress())).fire();
            ++i;
            if (flag != 0) {
                break;
            }
        }

    }

    /**
     * Performs the login handshake: post a NamedRequest for the peer address and port, wrap the
     * socket in TLS, send Hello, read Password, check it, restore the normal timeout, reply Ok and
     * fire a successful UserLoginEvent. msgId stays 0 until the PasswordMsg is read, so errors
     * raised earlier are answered with id 0.
     */
    public void handle(RequestContext2 event) {
        Session session = event.getSession();
        long msgId = 0L;

        try {
            Connection connection = session.getConnection();
            ((EventContext)this.context).post(new NamedRequest(connection.getRemoteAddress(), connection.getRemotePort(), false));
            // From here on, the session's reads and writes go through the TLS wrapper, because
            // setConnection replaces the plain connection.
            connection = this.protectConnection(connection);
            connection.setTimeout((new LimitEvent(this.context)).dispatch().getTimeout(this.configuration.getConnectionTimeout()));
            session.setConnection(connection);
            HelloMsg.createOutgoing(session).send();
            PasswordMsg passwordMsg = (PasswordMsg)(new InboundMessageEvent(session)).read().getMessage();
            msgId = passwordMsg.getId();
            this.checkPassword(passwordMsg);
            connection.setTimeout(this.configuration.getConnectionTimeout());
            (new OkMsg(session, msgId)).send();
            (new UserLoginEvent(this.context, session, "", (String)null, true, "")).fire();
        } catch (InterruptedIOException e) {
            this.logger.log(Level.WARNING, messageTexts[12], e);
            (new UserLoginEvent(this.context, session, "", (String)null, false, messageTexts[13])).fire();
            session.close();
        } catch (IOException e) {
            this.logger.log(Level.WARNING, messageTexts[14], e);
            session.close();
        } catch (PermissionException e) {
            this.logger.log(Level.WARNING, messageTexts[20], e);
            (new ErrorMsg(session, msgId, messageTexts[19], "")).send();
            session.close();
        } catch (ServerManagementService.BadPasswordException e) {
            this.logger.log(Level.WARNING, messageTexts[18], e);
            (new ErrorMsg(session, msgId, messageTexts[11], "")).send();
            (new UserLoginEvent(this.context, session, "", (String)null, false, messageTexts[17])).fire();
            session.close();
        } catch (Exception e) {
            this.logger.log(Level.WARNING, messageTexts[16], e);
            (new ErrorMsg(session, msgId, messageTexts[15], "")).send();
            session.close();
        } finally {
            event.setHandled();
        }

    }

    /**
     * Answers an unrecognised message with an error whose details are the message's toString.
     * These details do not pass through adjustMessage.
     */
    public void handle(ManagerMsgUnknown msg) {
        (new ErrorMsg(msg.getSession(), msg.getId(), messageTexts[41], msg.toString())).send();
        msg.setHandled();
    }

    /**
     * Needs no reply; the message is only marked handled.
     */
    public void handle(HeartBeatMsg msg) {
        msg.setHandled();
    }

    /**
     * Closes the session without sending a reply.
     */
    public void handle(QuitMsg msg) {
        msg.getSession().close();
        msg.setHandled();
    }

    /**
     * Synchronized with the setter, so a reader never sees configuration while a rebind and swap
     * are in progress.
     */
    public synchronized void handle(GetManagerConfigurationMsg msg) {
        (new ManagerConfigurationMsg(msg.getSession(), msg.getId(), this.configuration)).send();
        msg.setHandled();
    }

    /**
     * Applies a new manager configuration. When isSameBinding reports false, the acceptor is
     * stopped and restarted with the new settings. Only after that succeeds is the file written
     * and the field swapped, so a failed rebind leaves both the file and the field on the old
     * configuration.
     */
    public synchronized void handle(SetManagerConfigurationMsg msg) {
        ManagerConfiguration newConfiguration = msg.getConfiguration();

        try {
            if (!this.configuration.isSameBinding(newConfiguration)) {
                this.stopEngine();
                try {
                    // If the new acceptor fails to start, the old configuration is started again
                    // and the original exception is rethrown into the outer catch. If that
                    // fallback start also throws, its exception replaces the original one.
                    this.startEngine(newConfiguration);
                } catch (Exception e) {
                    this.startEngine(this.configuration);
                    throw e;
                }
            }

            this.configurationFile.write(newConfiguration);
            this.configuration = newConfiguration;
            (new OkMsg(msg.getSession(), msg.getId())).send();
        } catch (Exception e) {
            this.logger.log(Level.WARNING, messageTexts[10], e);
            (new ErrorMsg(msg.getSession(), msg.getId(), messageTexts[9], e.getMessage())).send();
            // Returning from the catch still runs the finally block, so the message is marked
            // handled on the error path too.
            return;
        } finally {
            msg.setHandled();
        }

    }

    /**
     * Fetches the searching-service configuration through the event context and sends it back. Any
     * failure is logged and answered with an error whose details are truncated by adjustMessage.
     */
    public void handle(GetSearchingServiceConfigurationMsg msg) {
        try {
            SearchingServiceConfiguration configuration = ((EventContext)this.context).post(new ConfigurationQuery()).getConfiguration();
            (new SearchingServiceConfigurationMsg(msg.getSession(), msg.getId(), configuration)).send();
        } catch (Exception e) {
            this.logErrorGetSearchingServiceConfiguration(e);
            this.sendErrorMsg(msg.getSession(), msg.getId(), messageTexts[42], e.getMessage());
            return;
        } finally {
            msg.setHandled();
        }

    }

    /**
     * Posts the received searching-service configuration as an update request and replies Ok once
     * the post returns without throwing.
     */
    public void handle(SetSearchingServiceConfigurationMsg msg) {
        try {
            ((EventContext)this.context).post(new ConfigurationUpdateRequest(msg.getConfiguration()));
            (new OkMsg(msg.getSession(), msg.getId())).send();
        } catch (Exception e) {
            this.logErrorSetSearchingServiceConfiguration(e);
            this.sendErrorMsg(msg.getSession(), msg.getId(), messageTexts[28], e.getMessage());
            return;
        } finally {
            msg.setHandled();
        }

    }

    /**
     * Posts an IndexingRequest and replies Ok if the post does not throw; failures are logged and
     * answered with a truncated error.
     */
    public void handle(StartFileIndexingMsg msg) {
        try {
            ((EventContext)this.context).post(new IndexingRequest());
            (new OkMsg(msg.getSession(), msg.getId())).send();
        } catch (Exception e) {
            this.logErrorStartingIndexing(e);
            this.sendErrorMsg(msg.getSession(), msg.getId(), messageTexts[1], e.getMessage());
            return;
        } finally {
            msg.setHandled();
        }

    }

    /**
     * Looks up the named domain and posts the domain and trigger names to it as a
     * StringPairRequest. An unknown domain gets a dedicated error with empty details and is not
     * logged. Other failures are logged together with both names.
     */
    public void handle(RunTriggerMessage msg) {
        try {
            Domain domain = this.getDomain(msg.getDomainName());
            domain.post(new StringPairRequest(msg.getDomainName(), msg.getTriggerName()));
            (new OkMsg(msg.getSession(), msg.getId())).send();
        } catch (ServerManagementService.NoSuchDomainException e) {
            this.sendDomainErrorMsg(msg.getSession(), msg.getId());
            return;
        } catch (Exception e) {
            this.logErrorRunTrigger(msg.getDomainName(), msg.getTriggerName(), e);
            this.sendErrorMsg(msg.getSession(), msg.getId(), messageTexts[38], e.getMessage());
            return;
        } finally {
            msg.setHandled();
        }

    }

    /**
     * Forwards the time-access descriptor for the named domain as a SetTimeAccessRequest. Failures
     * are logged under messageTexts[23] and answered with messageTexts[24].
     */
    public void handle(SetTimeAccessServiceMessage msg) {
        long id = msg.getId();
        Session session = msg.getSession();
        String domainName = msg.getDomainName();

        try {
            ((EventContext)this.context).post(new SetTimeAccessRequest(domainName, msg.getDescriptor()));
            (new OkMsg(session, id)).send();
        } catch (Exception e) {
            this.logErrorSetService(messageTexts[23], domainName, e);
            this.sendErrorMsg(session, id, messageTexts[24], e.getMessage());
            return;
        } finally {
            msg.setHandled();
        }

    }

    /**
     * Same pattern as the time-access handler, but posts a ServiceChangeRequest and uses
     * messageTexts[43] and [44].
     */
    public void handle(SetUploadLimitServiceMessage msg) {
        long id = msg.getId();
        Session session = msg.getSession();
        String domainName = msg.getDomainName();

        try {
            ((EventContext)this.context).post(new ServiceChangeRequest(domainName, msg.getDescriptor()));
            (new OkMsg(session, id)).send();
        } catch (Exception e) {
            this.logErrorSetService(messageTexts[43], domainName, e);
            this.sendErrorMsg(session, id, messageTexts[44], e.getMessage());
            return;
        } finally {
            msg.setHandled();
        }

    }

    /**
     * Used in the CONFIG log lines at construction and start. It lists the files, SSL context,
     * configuration and task but not the keystore password field.
     */
    @Override
    public String toString() {
        return messageTexts[6] + this.configurationFile + messageTexts[7] + this.keystoreFile + messageTexts[2] + messageTexts[3] + this.sslContext + messageTexts[4] + this.configuration + messageTexts[5] + this.task + '}';
    }

    /**
     * Order matters here. The configuration is read first because startEngine needs its host and
     * port. The SSL context is built before attach because every handshake wraps the socket with
     * it. attach runs last, so no session is bound before the service is ready.
     */
    @Override
    protected void actualStart() throws Exception {
        int flag = reentryFlag;
        this.configuration = this.configurationFile.read();
        this.sslContext = this.createSSLContext();
        this.startEngine(this.configuration);
        this.logger.log(Level.INFO, messageTexts[33]);
        this.logger.log(Level.CONFIG, messageTexts[26] + this);
        this.attach();
        if (AbstractEvent.flowCounter != 0) {
            ++flag;
            reentryFlag = flag;
        }

    }

    /**
     * Reads the keystore from its DataFile and unlocks it with the password given to the
     * constructor. A read or key failure propagates and aborts actualStart.
     */
    private SSLContext createSSLContext() throws Exception {
        KeyStore keyStore = this.keystoreFile.read();
        return SSLContextTools.createContext(messageTexts[0], keyStore, this.keystorePassword, SSLContextTools.DEFAULT_PARAMETERS, false);
    }

    /**
     * Detaches first, so sessions accepted while the acceptor is being cancelled are not bound.
     * Sessions already open are not closed here.
     */
    @Override
    protected void actualStop() {
        this.detach();
        this.stopEngine();
        this.logger.log(Level.INFO, messageTexts[40]);
    }

    /**
     * Announces disposal synchronously by dispatching ServiceDisposedEvent on the context.
     */
    @Override
    protected void actualDispose() {
        (new ServiceDisposedEvent(this.context)).dispatch();
        this.logger.log(Level.INFO, messageTexts[32]);
    }

    /**
     * Opens a passive listener on the configured host and port and runs a ConnectionAcceptorTask
     * with a multi-threaded executor. If open throws, task keeps its previous value, which the
     * rollback in the configuration setter depends on.
     */
    private void startEngine(ManagerConfiguration configuration) throws Exception {
        PassiveSocketConnector connector = new PassiveSocketConnector(configuration.getHost(), configuration.getPort(), null, null);
        connector.open();
        this.task = new ConnectionAcceptorTask(connector, this.context, new MultiThreadedExecutor(true));
        Thread t = new Thread(this.task);
        // A non-daemon thread keeps the JVM alive until the task is cancelled.
        t.setDaemon(false);
        t.start();
    }

    /**
     * Requires startEngine to have run at least once; otherwise task is null.
     */
    private void stopEngine() {
        this.task.cancel();
    }

    /**
     * Routes 19 event and message types on this session to this object. A type left out here
     * reaches none of this class's handlers.
     */
    private void bindSessionEvents(Session session) {
        session.bind(GetIdRequest.class, this);
        session.bind(IncomingEvent.class, this);
        session.bind(InboundMessageEvent.class, this);
        session.bind(MessageSentEvent.class, this);
        session.bind(MessageReceivedEvent.class, this);
        session.bind(RequestContext2.class, this);
        session.bind(SessionOpenedEvent.class, this);
        session.bind(SessionEvent.class, this);
        session.bind(ManagerMsgUnknown.class, this);
        session.bind(HeartBeatMsg.class, this);
        session.bind(QuitMsg.class, this);
        session.bind(GetManagerConfigurationMsg.class, this);
        session.bind(SetManagerConfigurationMsg.class, this);
        session.bind(GetSearchingServiceConfigurationMsg.class, this);
        session.bind(SetSearchingServiceConfigurationMsg.class, this);
        session.bind(StartFileIndexingMsg.class, this);
        session.bind(RunTriggerMessage.class, this);
        session.bind(SetTimeAccessServiceMessage.class, this);
        session.bind(SetUploadLimitServiceMessage.class, this);
    }

    /**
     * Wraps the accepted socket in server-mode TLS and requires a client certificate, so a peer
     * without an accepted certificate fails at the TLS handshake. The cast requires the accepted
     * connection to be a SocketConnection.
     */
    private Connection protectConnection(Connection connection) throws IOException {
        SSLSocketConnection sslConnection = new SSLSocketConnection((SocketConnection)connection, this.sslContext.getSocketFactory());
        sslConnection.setOwner(true);
        sslConnection.getSocket().setUseClientMode(false);
        sslConnection.getSocket().setNeedClientAuth(true);
        sslConnection.setShutdownSSL(true);
        return sslConnection;
    }

    /**
     * Gives every session its own channel, so read and write state is never shared between
     * sessions.
     */
    private void initMessageChannel(Session session) {
        MessageChannel channel = new MessageChannel();
        session.setAttribute(MESSAGE_CHANNEL_KEY, channel);
    }

    /**
     * A null password from the peer compares unequal and raises BadPasswordException. A null
     * configured password raises a NullPointerException instead, which the handshake's generic
     * catch handles.
     */
    private void checkPassword(PasswordMsg passwordMsg) throws Exception {
        if (!this.configuration.getPassword().equals(passwordMsg.getPassword())) {
            throw new ServerManagementService.BadPasswordException(null);
        }
    }

    /**
     * Binds only BindEvent on the context; all other bindings are made per session in
     * bindSessionEvents.
     */
    private void attach() {
        this.context.bind(BindEvent.class, this);
    }

    private void detach() {
        this.context.unbind(BindEvent.class, this);
    }

    /**
     * A null result from DomainFinder becomes a NoSuchDomainException whose message is the domain
     * name.
     */
    protected Domain getDomain(String domainName) throws ServerManagementService.NoSuchDomainException {
        DomainFinder domainFinder = new DomainFinder(this.context, domainName);
        Domain domain = domainFinder.dispatch().getDomain();
        if (domain == null) {
            throw new ServerManagementService.NoSuchDomainException(this, domainName);
        } else {
            return domain;
        }
    }

    private void sendDomainErrorMsg(Session session, long id) {
        this.sendErrorMsg(session, id, messageTexts[22], "");
    }

    /**
     * Null details become an empty string; any other details are truncated by adjustMessage first.
     */
    private void sendErrorMsg(Session session, long id, String key, String details) {
        (new ErrorMsg(session, id, key, details != null ? this.adjustMessage(details) : "")).send();
    }

    /**
     * Keeps messages shorter than 128 characters unchanged. A 127-character message passes as is,
     * while a 128- or 200-character message is cut to its first 128 characters followed by
     * messageTexts[39].
     */
    private String adjustMessage(String message) {
        return message.length() < 128 ? message : message.substring(0, 128) + messageTexts[39];
    }

    private void logErrorGetSearchingServiceConfiguration(Exception e) {
        this.logWarning(messageTexts[31], e);
    }

    private void logErrorSetSearchingServiceConfiguration(Exception e) {
        this.logWarning(messageTexts[21], e);
    }

    private void logErrorStartingIndexing(Exception e) {
        this.logWarning(messageTexts[29], e);
    }

    /**
     * The format string receives the trigger name first and the domain name second.
     */
    private void logErrorRunTrigger(String domain, String trigger, Exception e) {
        this.logWarning(String.format(messageTexts[35], trigger, domain), e);
    }

    /**
     * The format string receives the service label first and the domain name second.
     */
    private void logErrorSetService(String serviceName, String domainName, Exception e) {
        this.logWarning(String.format(messageTexts[30], serviceName, domainName), e);
    }

    private void logWarning(String message, Throwable t) {
        if (this.logger.isLoggable(Level.WARNING)) {
            this.logger.log(Level.WARNING, message, t);
        }

    }

    // Single-character strings get an extra XOR before the main decoding step
    private static char[] toXorChars(String value) {
        // toCharArray returns a fresh array, which decodeStrings then modifies in place. A
        // one-character value is XORed with 112 here and again with 43 at index 0 in
        // decodeStrings.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 112;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a five-character key
    private static String decodeStrings(char[] chars) {
        // The key is chosen by index modulo 5; for example, index 7 gives 7 % 5 = 2 and key 56,
        // the same key as index 2.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        // Interning means equal results share one String instance, including the two attribute
        // keys.
        return new String(chars).intern();
    }

    static {
        // Fills a local array and publishes it to messageTexts only when all 45 entries are set.
        String[] texts = new String[45];
        MESSAGE_CHANNEL_KEY = decodeStrings(toXorChars(""));
        ID_SEQUENCE_KEY = decodeStrings(toXorChars(""));
        texts[0] = decodeStrings(toXorChars(""));
        texts[1] = decodeStrings(toXorChars(""));
        texts[2] = decodeStrings(toXorChars(""));
        texts[3] = decodeStrings(toXorChars(""));
        texts[4] = decodeStrings(toXorChars(""));
        texts[5] = decodeStrings(toXorChars(""));
        texts[6] = decodeStrings(toXorChars(""));
        texts[7] = decodeStrings(toXorChars(""));
        texts[8] = decodeStrings(toXorChars(""));
        texts[9] = decodeStrings(toXorChars(""));
        texts[10] = decodeStrings(toXorChars(""));
        texts[11] = decodeStrings(toXorChars(""));
        texts[12] = decodeStrings(toXorChars(""));
        texts[13] = decodeStrings(toXorChars(""));
        texts[14] = decodeStrings(toXorChars(""));
        texts[15] = decodeStrings(toXorChars(""));
        texts[16] = decodeStrings(toXorChars(""));
        texts[17] = decodeStrings(toXorChars(""));
        texts[18] = decodeStrings(toXorChars(""));
        texts[19] = decodeStrings(toXorChars(""));
        texts[20] = decodeStrings(toXorChars(""));
        texts[21] = decodeStrings(toXorChars(""));
        texts[22] = decodeStrings(toXorChars(""));
        texts[23] = decodeStrings(toXorChars(""));
        texts[24] = decodeStrings(toXorChars(""));
        texts[25] = decodeStrings(toXorChars(""));
        texts[26] = decodeStrings(toXorChars(""));
        texts[27] = decodeStrings(toXorChars(""));
        texts[28] = decodeStrings(toXorChars(""));
        texts[29] = decodeStrings(toXorChars(""));
        texts[30] = decodeStrings(toXorChars(""));
        texts[31] = decodeStrings(toXorChars(""));
        texts[32] = decodeStrings(toXorChars(""));
        texts[33] = decodeStrings(toXorChars(""));
        texts[34] = decodeStrings(toXorChars(""));
        texts[35] = decodeStrings(toXorChars(""));
        texts[36] = decodeStrings(toXorChars(""));
        texts[37] = decodeStrings(toXorChars(""));
        texts[38] = decodeStrings(toXorChars(""));
        texts[39] = decodeStrings(toXorChars(""));
        texts[40] = decodeStrings(toXorChars(""));
        texts[41] = decodeStrings(toXorChars(""));
        texts[42] = decodeStrings(toXorChars(""));
        texts[43] = decodeStrings(toXorChars(""));
        texts[44] = decodeStrings(toXorChars(""));
        messageTexts = texts;
        ASSEMBLERS = new ManagerMsgAssembler[]{new HelloMsgAssembler(), new PasswordMsgAssembler(), new OkMsgAssembler(), new ErrorMsgAssembler(), new HeartBeatMsg.Assembler(), new QuitMsg.Assembler(), new GetManagerConfigurationMsg.Assembler(), new ManagerConfigurationMsg.Assembler(), new SetManagerConfigurationMsg.Assembler(), new OkMsgAssembler(), new ErrorMsgAssembler(), new GetSearchingServiceConfigurationMsg.Assembler(), new SearchingServiceConfigurationMsg.Assembler(), new SetSearchingServiceConfigurationMsg.Assembler(), new StartFileIndexingMsg.Assembler(), new RunTriggerMessage.Assembler(), new SetTimeAccessServiceMessage.Assembler(), new SetUploadLimitServiceMessage.Assembler()};
        // These registrations let XMLDataWriter serialize PortRange, Account and Group values, for
        // example when configurations are written to their data files.
        XMLDataWriter.registerDelegate(PortRange.class, new PortRange.Delegate());
        XMLDataWriter.registerDelegate(Account.class, new PropertiesPersistenceDelegate());
        XMLDataWriter.registerDelegate(Group.class, new VfsPersistenceDelegate());
    }

    /** Thrown when the management password sent is wrong. */
    public static class BadPasswordException extends Exception {
        /**
         * checkPassword constructs it with a null message, so the logged exception carries no
         * detail text.
         */
        public BadPasswordException(String message) {
            super(message);
        }
    }

    /** Thrown when a message names a domain that does not exist. */
    public static class NoSuchDomainException extends Exception {
        /**
         * The service argument is not stored; only the domain name becomes the exception message.
         */
        public NoSuchDomainException(ServerManagementService service, String domainName) {
            super(domainName);
        }
    }
}
