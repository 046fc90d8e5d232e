/*
 * Keeps one Session to a manager server and serves configuration, connection and service requests
 * that arrive through an EventContext. connect opens a socket and wraps it in a session.
 * bindSession then installs the outgoing-id sequence, the message channel and the assemblers, and
 * authenticate switches to SSL and runs the hello, password and OK exchange. Only after all of
 * that is the session given to callers. The trigger, time-access and upload-limit handlers send
 * over that session's MessageChannel while locked on the session, so they need a session from an
 * earlier connect. Configuration changes are saved to the DataFile, when one exists, before they
 * replace the in-memory configuration.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.PendingMessage;
import com.elrorio.inet.InboundMessageEvent;
import com.elrorio.inet.mft.ServiceEventHandler;
import com.elrorio.inet.mft.StringPairRequest;
import com.elrorio.inet.mft.StringPairRequestHandler;
import com.elrorio.inet.mft.management.common.AbstractManagerService;
import com.elrorio.inet.mft.management.common.HelloMsg;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.MessageChannel;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.common.PasswordMsg;
import com.elrorio.inet.mft.management.messages.HeartBeatMsg;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.inet.mft.management.messages.RunTriggerMessage;
import com.elrorio.inet.mft.management.messages.SetTimeAccessServiceMessage;
import com.elrorio.inet.mft.management.messages.SetUploadLimitServiceMessage;
import com.elrorio.inet.mft.subsystems.management.protocol.exchanges.ManagerExchange;
import com.elrorio.inet.mft.subsystems.management.protocol.exchanges.RunTriggerExchange;
import com.elrorio.inet.mft.SetTimeAccessRequest;
import com.elrorio.inet.mft.ServiceChangeRequest;
import com.elrorio.inet.mft.TransferQueue;
import com.elrorio.inet.Session;
import com.elrorio.inet.util.connection.ActiveSocketConnector;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.SSLSocketConnection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.ContextHandle;
import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ManagerClient extends AbstractManagerService implements TriggerListener, TimeAccessListener, UploadLimitListener, ConnectionListener, StringPairRequestHandler, TransferQueue, ServiceEventHandler {

    private static final String[] strings;
    /**
     * Client-specific assemblers for heart-beat, quit, run-trigger, time-access and upload-limit
     * messages, added after the base set in bindSession.
     */
    protected static final ManagerMsgAssembler[] assemblers;

    private final EventContext eventContext;
    private final DataFile configFile;
    /**
     * True when the configuration holds no valid password; handed out with the configuration and
     * replaced on each successful write.
     */
    private boolean passwordMissing;
    /**
     * Null until the first connect and also the lock for every send. After a failed connect it
     * stays set but closed.
     */
    private Session connection;
    private final Logger logger;

    static {
        // Indexes used below: 0 is the connect-failure log message, 1 the message-channel session
        // attribute, 2 the authentication-failure message, 3 the logger name, 4 the id-sequence
        // session attribute and 5 the save-failure log message.
        strings = new String[6];
        strings[0] = fromXorChars(toXorChars(""));
        strings[1] = fromXorChars(toXorChars(""));
        strings[2] = fromXorChars(toXorChars(""));
        strings[3] = fromXorChars(toXorChars(""));
        strings[4] = fromXorChars(toXorChars(""));
        strings[5] = fromXorChars(toXorChars(""));
        assemblers = new ManagerMsgAssembler[] {
                new HeartBeatMsg.Assembler(), new QuitMsg.Assembler(), new RunTriggerMessage.Assembler(),
                new SetTimeAccessServiceMessage.Assembler(), new SetUploadLimitServiceMessage.Assembler()
        };
    }

    public ManagerClient(EventContext eventContext, String configFileName, String serviceName, ManagerConfiguration configuration, DataFile configFile) throws Exception {
        super(eventContext, configFileName, serviceName, configuration);
        boolean debug = ClientContextHolder.debugMode;
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        this.configFile = configFile;
        // Reads this.configuration, which the superclass constructor set from the configuration
        // argument.
        this.passwordMissing = !StringTools.isValidString(this.configuration.getPassword());
        logger = Logger.getLogger(strings[3]);
        // The first four registrations answer configuration, connect and status calls. The three
        // request types after them match the three handle overloads below.
        this.eventContext.bind(ClientConfigurationStore.class, this);
        this.eventContext.bind(ClientConfigurationWriter.class, this);
        this.eventContext.bind(ConnectRequest.class, this);
        this.eventContext.bind(ClientContextHolder.class, this);
        this.eventContext.attach(this, StringPairRequest.class);
        this.eventContext.attach(this, SetTimeAccessRequest.class);
        this.eventContext.attach(this, ServiceChangeRequest.class);
        if (debug) AbstractEvent.counter++;
    }

    public ManagerClient(EventContext eventContext, String configFileName, String serviceName, DataFile configFile) throws Exception {
        // The configuration comes from configFile itself; read failures and a wrong type both
        // reach the caller.
        this(eventContext, configFileName, serviceName, (ManagerConfiguration) configFile.read(), configFile);
    }

    public ManagerClient(EventContext eventContext, String configFileName, String serviceName, ManagerConfiguration configuration) throws Exception {
        // With no DataFile, saveConfiguration returns without writing, so changes live only in
        // memory.
        this(eventContext, configFileName, serviceName, configuration, null);
    }

    @Override
    public void provideConfiguration(ClientConfigurationStore access) {
        access.setConfiguration(configuration, passwordMissing);
    }

    @Override
    public void applyConfiguration(ClientConfigurationWriter request) {
        ManagerConfiguration config = request.getConfiguration();
        try {
            // Saving comes first: if it throws, configuration and passwordMissing keep their old
            // values and the request is not marked handled.
            saveConfiguration(config, request.isPasswordMissing());
            configuration = config;
            passwordMissing = request.isPasswordMissing();
            // Message logging follows the new configuration's debug flag.
            super.logMessages = configuration.getDebug();
            request.setHandled();
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[5], e);
        }
    }

    @Override
    public void connect(ConnectRequest request) {
        // An open session is reused as is; the configuration is not consulted again.
        if (isConnected()) {
            request.setSession(connection);
            return;
        }
        try {
            ActiveSocketConnector connector = new ActiveSocketConnector(configuration.getHost(), configuration.getPort(), null, null);
            // The configured timeout is set before the socket opens, so it also bounds the connect
            // attempt.
            connector.setTimeout(configuration.getConnectionTimeout());
            Connection conn = connector.openConnection();
            connection = new ContextHandle(eventContext, conn, true);
            // The session gets its attributes and assemblers before authenticate reads the hello
            // and OK replies.
            bindSession();
            authenticate();
            // The session is published only after authentication succeeds; on any failure the
            // request gets no session.
            SessionHandler2.setSession(connection);
            request.setSession(connection);
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[0], e);
            // Closing leaves the field set but closed, so isConnected is false and the next
            // connect opens a new socket.
            disconnect();
        }
    }

    @Override
    public void sendConnectionStatus(ClientContextHolder holder) {
        if (isConnected()) {
            // When not connected the holder is left unchanged.
            holder.setSession(connection);
        }
    }

    @Override
    public boolean handle(StringPairRequest request, EventContext ctx) throws Request.RequestException {
        boolean debug = ClientContextHolder.debugMode;
        try {
            synchronized (connection) {
                // A run-trigger exchange carries the request's two strings under a fresh outgoing
                // id. Allocation and exchange both happen inside the lock, so ids leave in the
                // order they were taken.
                new RunTriggerExchange(connection, nextOutgoingId(connection), request.getFirst(), request.getSecond()).run(getMessageChannel(connection));
            }
        } catch (Exception e) {
            // Any Exception from the exchange, not just IOException, is wrapped into
            // RequestException.
            throw new Request.RequestException(request, e);
        }
        if (AbstractEvent.counter != 0) ClientContextHolder.debugMode = !debug;
        return true;
    }

    @Override
    public void handle(SetTimeAccessRequest request, EventContext ctx) throws Request.RequestException {
        synchronized (connection) {
            try {
                // Sends the domain's time-access descriptor; only IOException is wrapped, other
                // exceptions pass through unchanged.
                send2(new SetTimeAccessServiceMessage(connection, nextOutgoingId(connection), request.getDomainName(), request.getDescriptor()));
            } catch (IOException e) {
                throw new Request.RequestException(request, e);
            }
        }
    }

    @Override
    public void handle(ServiceChangeRequest request, EventContext ctx) throws Request.RequestException {
        synchronized (connection) {
            try {
                // Same pattern as the time-access handler, carrying the domain's upload-limit
                // descriptor.
                send2(new SetUploadLimitServiceMessage(connection, nextOutgoingId(connection), request.getDomainName(), request.getDescriptor()));
            } catch (IOException e) {
                throw new Request.RequestException(request, e);
            }
        }
    }

    /**
     * Callers hold the session lock, so each exchange runs alone on the channel.
     */
    private <T extends ManagerMsg> void send2(T message) throws IOException {
        new ManagerExchange<>(message).run(getMessageChannel(connection));
    }

    private MessageChannel getMessageChannel(Session session) {
        // The channel lives as a session attribute under strings[1], set up by initMessageChannel
        // in bindSession.
        return (MessageChannel) session.getAttribute(strings[1]);
    }

    private void bindSession() {
        // Outgoing ids run from 0 to Integer.MAX_VALUE, stored under strings[4].
        connection.setAttribute(strings[4], new Sequence(0L, 2147483647L));
        initMessageChannel(connection);
        // Base assemblers go in before this class's own set.
        bindMessageAssemblers(connection, AbstractManagerService.ASSEMBLERS);
        bindMessageAssemblers(connection, assemblers);
        bindSessionEvents(connection);
    }

    // Switches the session to SSL, then expects a hello, sends the password and requires an OK reply
    private void authenticate() throws Exception {
        // The SSL connection replaces the plain one inside the session; the timeout is set again
        // because it is a new connection object.
        Connection connection = wrapWithSsl(this.connection.getConnection());
        connection.setTimeout(configuration.getConnectionTimeout());
        this.connection.setConnection(connection);
        // A first message that is not a HelloMsg ends in ClassCastException; the hello's contents
        // are not used.
        HelloMsg helloMsg = (HelloMsg) new InboundMessageEvent(this.connection).read().getMessage();
        String password = configuration.getPassword();
        PasswordMsg passwordMsg = PasswordMsg.createOutgoing(this.connection, password);
        passwordMsg.send();
        PendingMessage respMsg = new InboundMessageEvent(this.connection).read().getMessage();
        // The class test is exact, so any reply other than OkMsg itself fails authentication.
        if (!OkMsg.class.equals(respMsg.getClass())) throw new Exception(strings[2]);
    }

    private boolean isConnected() {
        // A closed session counts as not connected.
        return connection != null && !connection.isClosed();
    }

    private void disconnect() {
        if (connection != null) {
            connection.close();
        }
    }

    private Connection wrapWithSsl(Connection connection) throws IOException {
        // The connection must be a SocketConnection; sslContext is inherited from
        // AbstractManagerService.
        SSLSocketConnection sslConnection = new SSLSocketConnection((SocketConnection)connection, sslContext.getSocketFactory());
        sslConnection.setOwner(true);
        // Client mode with no client certificate requested; the SSL wrapper owns the socket and
        // shuts SSL down on close.
        sslConnection.getSocket().setUseClientMode(true);
        sslConnection.getSocket().setNeedClientAuth(false);
        sslConnection.setShutdownSSL(true);
        return sslConnection;
    }

    // Writes the configuration to the file, if any; the password is blanked in a copy when it is not to be kept
    private void saveConfiguration(ManagerConfiguration configuration, boolean resetPassword) throws IOException {
        if (configFile == null) return;
        if (resetPassword) {
            // Working on a copy keeps the caller's object intact, so applyConfiguration keeps the
            // password in memory while the file stores it blank.
            configuration = new ManagerConfiguration(configuration);
            configuration.setPassword("");
        }
        configFile.write(configuration);
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        // Only a one-character string is pre-XORed, with 0x67.
        if (chars.length == 1) chars[0] ^= 0x67;
        return chars;
    }

    // XOR-decodes a string constant with a repeating five-key pattern
    private static String fromXorChars(char[] chars) {
        // Index i takes its key from i % 5 (0→95, 1→12, 2→9, 3→3, 4→103); the array is changed in
        // place and the result is interned.
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 95; break;
                case 1: key = 12; break;
                case 2: key = 9; break;
                case 3: key = 3; break;
                default: key = 103;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
