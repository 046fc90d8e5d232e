/*
 * Puts an FTP session's control and data connections under TLS. On session start it wraps the
 * plain socket in an SSLSocketConnection, completes a server-side handshake and then sends the
 * features and welcome replies. Per-session handlers answer a protection-buffer size event, a
 * protection-level parameter command, a text mode command and a clear-command-channel message, and
 * each stores its choice as a session attribute. openDataConnection reads those attributes to
 * decide whether to wrap each data socket, and in which mode, through the same wrapConnection
 * path. The handler instance is shared, so per-session state lives only in session attributes.
 */
package com.elrorio.inet.ftp4;

import com.elrorio.inet.ElapsedEvent;
import com.elrorio.inet.DataConnectionAccessor;
import com.elrorio.inet.TransferListener;
import com.elrorio.inet.RequestContext2;
import com.elrorio.inet.IntEvent;
import com.elrorio.inet.NoPayloadMessage;
import com.elrorio.inet.ParamCommand;
import com.elrorio.inet.Session;
import com.elrorio.inet.DataChannelRequest;
import com.elrorio.inet.DataConnectionRequest;
import com.elrorio.inet.StreamTransferTask;
import com.elrorio.inet.ContextRequest;
import com.elrorio.inet.KeyStoreLoader;
import com.elrorio.inet.IntegerSerializer;
import com.elrorio.inet.NoPayloadCodec2;
import com.elrorio.inet.IntEventHandler;
import com.elrorio.inet.NoPayloadMessageHandler;
import com.elrorio.inet.TextMessageCodec5;
import com.elrorio.inet.TextCommand;
import com.elrorio.inet.TextCommandSerializer;
import com.elrorio.inet.ParamVisitor;
import com.elrorio.inet.TextCommandListener;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.SSLSocketConnection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.ArrayIterator;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.net.ssl.SSLContextTools;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SecureSessionHandler extends FtpCommandHandler implements NoPayloadMessageHandler, IntEventHandler, ParamVisitor, TextCommandListener {
    
    protected static final String protectionBufferAttribute;
    protected static final String tlsModeAttribute;
    
    /**
     * Shared codec array built once in the static block; registerCommands adds these four codecs
     * to every session.
     */
    protected static final com.elrorio.inet.protocol.Codec2[] commandHandlers2;

    
    
    /**
     * Copies key material and flags from the configuration once, and checks with Assert that the
     * key and certificates are non-null and that at least one cipher suite is configured.
     */
    public SecureSessionHandler(SessionConfig configuration) {
        super(configuration);
        
        privateKey = configuration.getPrivateKey();
        Assert.notNull(privateKey);
        
        certificates = configuration.getCertificates();
        Assert.notNull(certificates);
        
        shutdownSslOnClose = configuration.isShutdownSslOnClose();
        
        shutdownSslOnData = configuration.isShutdownSslOnData();
        
        needClientAuth = configuration.isNeedClientAuth();
        needClientAuthOnData = configuration.isNeedClientAuthOnData();
        
        implicitSsl = configuration.isImplicitSsl();
        
        // Whether the configured suites are actually supported is not checked here;
        // configureCipherSuites intersects them with each socket's supported list.
        cipherSuites = CollectionTools.list(configuration.getCipherSuites());
        Assert.greaterOrEqual(cipherSuites.size(), 1L, messages[0]);
    }

    
    
    /**
     * Runs at session start, checking the client address before any TLS work. The handshake runs
     * inside wrapConnection, so a failed handshake lands in the catch blocks. TransferListener and
     * ElapsedEvent store their message under messages[11] and reply 421 with localized text. Any
     * other Throwable is logged at FINE and answered with a bare 421. The finally block marks the
     * context handled on every path.
     */
    @Override
    public void handle(RequestContext2 context) {
        Session session = context.getSession();
        try {
            checkClientAddress(session);
            
            // Server mode (clientMode false) with the configured client-auth flag and no SSL
            // shutdown. The timeout is set afterwards because the session now holds the new
            // wrapper object, not the original socket.
            session.setConnection(wrapConnection(session, session.getConnection(), false, needClientAuth, false));
            session.getConnection().setTimeout(timeout);
            
            // Under messages[7] it stores TRUE when implicitSsl is set, otherwise null.
            // openDataConnection wraps data sockets only when this attribute is non-null.
            session.setAttribute(messages[7], implicitSsl ? Boolean.TRUE : null);
            
            sendFeatures(session);
            sendWelcome(session);
        } catch (TransferListener e) {
            session.setAttribute(messages[11], e.getMessage());
            reply(session, 421, getLocalizedString((EventContext) session, messages[13]));
            session.close();
        } catch (ElapsedEvent e) {
            session.setAttribute(messages[11], e.getMessage());
            reply(session, 421, getLocalizedString((EventContext) session, messages[12]));
            session.close();
        } catch (Throwable e) {
            logDebug(e);
            reply(session, 421);
            session.close();
        } finally {
            context.setHandled();
        }
    }

    /**
     * The 200 reply is sent while the session still holds the SSL wrapper, so it goes out over TLS
     * before the switch. Owner is cleared and the shutdown flag is applied before close, and the
     * plain connection from toSocketConnection becomes the session connection. A session that is
     * not under TLS gets 534 and nothing changes.
     */
    public void handleClearCommandChannel(NoPayloadMessage event) {
        Session session = event.getSession();
        Connection con = session.getConnection();
        if (con instanceof SSLSocketConnection) {
            reply(session, 200);
            SSLSocketConnection c = (SSLSocketConnection) con;
            c.setShutdownSSL(shutdownSslOnClose);
            c.setOwner(false);
            session.setConnection(c.toSocketConnection());
            c.close();
        } else {
            reply(session, 534);
        }
        event.setHandled();
    }

    
    /**
     * A size of 0 stores Long 0 under protectionBufferAttribute and replies 200. Any other size,
     * for example 1024, stores nothing and replies 200 with messages[1].
     */
    public void handle(IntEvent event) {
        Session s = event.getSession();
        int size = event.getValue();
        if (size == 0) {
            s.setAttribute(protectionBufferAttribute, new Long(size));
            reply(s, 200);
        } else {
            reply(s, 200, messages[1]);
        }

        event.setHandled();
    }

    
    /**
     * Level comparisons ignore case. One branch sets messages[7] to TRUE. The other removes it,
     * but answers 534 when implicitSsl is set, because the data channel must then stay protected.
     * Any other level gets 536.
     */
    public void visit(ParamCommand command) {
        Session s = command.getSession();
        String level = command.getValue();
        if ("".equalsIgnoreCase(level)) {
            s.setAttribute(messages[7], Boolean.TRUE);
            reply(s, 200);
        } else if ("".equalsIgnoreCase(level)) {
            if (!implicitSsl) {
                s.removeAttribute(messages[7]);
                reply(s, 200);
            } else {
                reply(s, 534);
            }
        } else {
            reply(s, 536);
        }
        command.setHandled();
    }

    /**
     * messages[3] sets tlsModeAttribute and messages[5] removes it. Any other text leaves the
     * state unchanged and only reports the current mode, which openDataConnection later reads to
     * choose the data socket's client mode.
     */
    public void onTextCommand(TextCommand command) {
        Session s = command.getSession();
        String mode = command.getText();
        if (messages[3].equalsIgnoreCase(mode)) {
            s.setAttribute(tlsModeAttribute, Boolean.TRUE);
            reply(s, 200, messages[2]);
        } else if (messages[5].equalsIgnoreCase(mode)) {
            s.removeAttribute(tlsModeAttribute);
            reply(s, 200, messages[4]);
        } else {
            reply(s, 200, s.getAttribute(tlsModeAttribute) != null ? messages[2] : messages[4]);
        }
        command.setHandled();
    }

    @Override
    protected void registerCommands(Session session) {
        super.registerCommands(session);
        // The parent's codecs are registered first, then the four TLS codecs.
        addCodecs(session, commandHandlers2);
    }

    @Override
    protected void bindEventHandlers(Session session) {
        super.bindEventHandlers(session);
        session.bind(NoPayloadMessage.class, this);
        session.bind(IntEvent.class, this);
        session.bind(ParamCommand.class, this);
        session.bind(TextCommand.class, this);
    }

    /**
     * connection must be a SocketConnection, otherwise the cast throws ClassCastException. Each
     * call builds a fresh socket factory, so the key store is loaded again per wrap. Cipher suites
     * and modes are set before startHandshake, which blocks until the initial handshake finishes
     * or throws.
     */
    protected Connection wrapConnection(Session session, Connection connection, boolean clientMode, boolean clientAuth, boolean shutdownSSL) throws IOException, HandleException {
        SocketConnection con = (SocketConnection) connection;
        SSLSocketConnection c2 = new SSLSocketConnection(con, createSocketFactory(session));
        c2.setOwner(true);
        c2.getSocket().setUseClientMode(clientMode);
        c2.getSocket().setNeedClientAuth(clientAuth);
        configureCipherSuites(c2.getSocket());
        c2.setShutdownSSL(shutdownSSL);
        c2.getSocket().startHandshake();
        return c2;
    }

    // Enables only the configured cipher suites that the socket supports.
    protected void configureCipherSuites(SSLSocket socket) {
        // Keeps only the socket-supported suites that CipherSuiteMatcher matches against the
        // configured list; this set replaces the socket's default enabled suites.
        Collection suites = Algorithms.intersection(ArrayIterator.iterator(socket.getSupportedCipherSuites()), cipherSuites, new CipherSuiteMatcher(this));
        socket.setEnabledCipherSuites((String[]) suites.toArray(new String[suites.size()]));
    }

    /**
     * Sends 150, with the port when the channel is active, before opening the channel. It then
     * validates the connection and wraps it only if messages[7] is set, and records the transfer
     * under messages[8]. On any failure it closes a partly opened connection, replies 425 and
     * returns null, so callers must handle null.
     */
    @Override
    protected StreamTransferTask openDataConnection(DataConnectionRequest action) {
        Session session = (Session) action.getContext();
        Connection connection = null;
        try {
            DataConnectionAccessor accessor = new DataChannelRequest(session).execute().getChannel();
            if (accessor.isActive()) {
                reply(session, 150, Integer.toString(accessor.getPort()));
            } else {
                reply(session, 150);
            }
            connection = accessor.openConnection();
            validateDataConnection(session, connection, accessor.isActive());
            if (session.getAttribute(messages[7]) != null) {
                // Example: with tlsModeAttribute set and client mode not disabled, the data socket
                // does a client-side handshake; in every other case it is server side.
                boolean explicitVal = session.getAttribute(tlsModeAttribute) != null && !action.isClientModeDisabled();
                connection = wrapConnection(session, connection, explicitVal, needClientAuthOnData, shutdownSslOnData);
            }
            com.elrorio.inet.protocol.Responder task = new ContextRequest(session).submit().getResponder();
            StreamTransferTask transfer = new StreamTransferTask(session, connection, task);
            session.setAttribute(messages[8], transfer);
            return transfer;
        } catch (Throwable e) {
            if (connection != null) {
                connection.close();
            }
            reply(session, 425);
            return null;
        }
    }

    /**
     * Gives ownership back to the SSL wrapper and turns SSL shutdown off before the parent closes
     * the session connection.
     */
    @Override
    protected void closeSession2(Session session) {
        Connection connection = session.getConnection();
        if (connection instanceof SSLSocketConnection) {
            ((SSLSocketConnection) connection).setOwner(true);
            ((SSLSocketConnection) connection).setShutdownSSL(false);
        }
        super.closeSession2(session);
    }

    /**
     * Copies each alias's certificate from the loaded map into a trust bundle; a HandleException
     * from KeyStoreLoader propagates as-is.
     */
    protected SSLSocketFactory createSocketFactory(Session session) throws HandleException {
        CertificateMap trusted = new KeyStoreLoader(session).load().getCertificates();
        String[] aliases = trusted.getAliases();
        Certificate[] bundle = new Certificate[aliases.length];
        for (int i = 0; i < aliases.length; i++) bundle[i] = trusted.get(aliases[i]).getCertificate();
        try {
            // Any failure while building the context is rethrown as a RuntimeException carrying
            // only messages[9].
            return SSLContextTools.createContext(messages[10], privateKey, certificates, bundle, SSLContextTools.DEFAULT_PARAMETERS, false)
                    .getSocketFactory();
        } catch (Throwable e) {
            throw new RuntimeException(messages[9]);
        }
    }
    private void logDebug(Throwable e) {
        // Returns early so nothing is logged below FINE.
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        logger.log(Level.FINE, messages[6], e);
    }

    protected final PrivateKey privateKey;
    
    protected final Certificate[] certificates;
    
    protected final boolean shutdownSslOnClose;
    
    protected final boolean shutdownSslOnData;
    
    protected final boolean needClientAuth;
    
    protected final boolean needClientAuthOnData;
    
    protected final boolean implicitSsl;
    
    /**
     * Built from the configuration in the constructor and checked to hold at least one entry.
     */
    protected final List<String> cipherSuites;

    /**
     * Filled with 14 entries in the static block and indexed by fixed positions throughout the
     * class.
     */
    private static final String[] messages;

    private static char[] decodeChars(String value) {
        char[] src = value.toCharArray();
        // A one-character input gets an extra XOR with 'c' before decodeString; longer inputs pass
        // through unchanged.
        if (src.length == 1) {
            src[0] ^= 'c';
        }
        return src;
    }

    // Reverses the XOR mask applied to the string constants.
    private static String decodeString(char[] dst) {
        int len = dst.length;
        int pos = 0;
        while (len > pos) {
            // The key character cycles with pos % 5; for example, pos 7 gives 7 % 5 = 2 and uses
            // 'O'. The result is interned.
            dst[pos] = (char) (dst[pos] ^ (char) (pos % 5 == 0 ? 'i' : pos % 5 == 1 ? '_' : pos % 5 == 2 ? 'O' : pos % 5 == 3 ? 'U' : 'c'));
            ++pos;
        }
        return new String(dst).intern();
    }
    
    static {
        // Both attribute names and the message table are assigned here before the codec array is
        // created once for all instances.
        String[] values = new String[14];
        protectionBufferAttribute = decodeString(decodeChars(""));
        tlsModeAttribute = decodeString(decodeChars(""));
        values[0] = decodeString(decodeChars(""));
        values[1] = decodeString(decodeChars(""));
        values[2] = decodeString(decodeChars(""));
        values[3] = decodeString(decodeChars(""));
        values[4] = decodeString(decodeChars(""));
        values[5] = decodeString(decodeChars(""));
        values[6] = decodeString(decodeChars(""));
        values[7] = decodeString(decodeChars(""));
        values[8] = decodeString(decodeChars(""));
        values[9] = decodeString(decodeChars(""));
        values[10] = decodeString(decodeChars(""));
        values[11] = decodeString(decodeChars(""));
        values[12] = decodeString(decodeChars(""));
        values[13] = decodeString(decodeChars(""));

        messages = values;
        commandHandlers2 = new com.elrorio.inet.protocol.Codec2[]{
                new NoPayloadCodec2(), new IntegerSerializer(), new TextMessageCodec5(), new TextCommandSerializer()
        };
    }


}
