/*
 * Starts sessions in plaintext and upgrades the control connection to TLS only when the client
 * sends an accepted authType. Session start skips the wrap, and the ParameterizedEvent handler
 * calls the inherited wrapConnection after replying 234. Data-channel handling, key material and
 * cipher suites all come from SecureSessionHandler. It adds one codec and one event binding on top
 * of the parent's.
 */
package com.elrorio.inet.ftp4;

import com.elrorio.inet.ElapsedEvent;
import com.elrorio.inet.TransferListener;
import com.elrorio.inet.RequestContext2;
import com.elrorio.inet.ParameterizedEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.StringCodec2;
import com.elrorio.inet.ParameterizedEventHandler;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.EventContext;

import java.util.logging.Level;

public class TlsUpgradeHandler extends SecureSessionHandler implements ParameterizedEventHandler {
    
    protected static final String authAttribute;
    protected static final String pbszAttribute;
    /**
     * Set by the authType handler to TRUE when implicitSsl is set, otherwise null.
     */
    protected static final String dataSecureAttribute;
    
    protected static final com.elrorio.inet.protocol.Codec2 protectionHandler;
    
    public TlsUpgradeHandler(SessionConfig configuration) {
        super(configuration);
    }
    
    /**
     * Same flow as the parent's start handler but without wrapping, so the connection stays plain
     * until upgraded. It does not set the parent's messages[7] attribute. Failures store their
     * message under messages2[5] and reply 421.
     */
    @Override
    public void handle(RequestContext2 context) {
        Session session = context.getSession();
        try {
            checkClientAddress(session);
            
            session.getConnection().setTimeout(timeout);
            
            sendFeatures(session);
            sendWelcome(session);
        } catch (TransferListener e) {
            session.setAttribute(messages2[5], e.getMessage());
            reply(session, 421, getLocalizedString((EventContext) session, messages2[3]));
            session.close();
        } catch (ElapsedEvent e) {
            session.setAttribute(messages2[5], e.getMessage());
            reply(session, 421, getLocalizedString((EventContext) session, messages2[4]));
            session.close();
        } catch (Throwable e) {
            logFailure2(e);
            reply(session, 421);
            session.close();
        } finally {
            context.setHandled();
        }
    }
    
    /**
     * Rejects with 534 when the connection is not a SocketConnection or authType matches neither
     * messages2[1] nor messages2[2], ignoring case. The 234 reply is sent before the wrap so it
     * reaches the client in plaintext before the handshake starts. A failed handshake replies 421
     * and closes the session.
     */
    public void handle(ParameterizedEvent event) {
        Session session = event.getSession();
        String authType = event.getParameter();
        Connection con = session.getConnection();
        if (!(con instanceof SocketConnection) || (!messages2[1].equalsIgnoreCase(authType) && !messages2[2].equalsIgnoreCase(authType))) {
            reply(session, 534);
            event.setHandled();
            return;
        }
        // Any logged-in user is logged out before the upgrade, so authentication has to be redone
        // over TLS.
        logoutUser(session);
        reply(session, 234);
        session.setAttribute(dataSecureAttribute, implicitSsl ? Boolean.TRUE : null);
        try {
            SocketConnection s = (SocketConnection) con;
            session.setConnection(wrapConnection(session, s, false, needClientAuth, false));
        } catch (Throwable t) {
            reply(session, 421);
            session.close();
        } finally {
            event.setHandled();
        }
    }
    
    @Override
    protected void registerCommands(Session session) {
        super.registerCommands(session);
        // Adds the single StringCodec2 on top of the parent's codecs.
        addCodecs(session, new com.elrorio.inet.protocol.Codec2[]{protectionHandler});
    }

    @Override
    protected void bindEventHandlers(Session session) {
        super.bindEventHandlers(session);
        session.bind(ParameterizedEvent.class, this);
    }

    private void logFailure2(Throwable e) {
        // Returns early so nothing is logged below FINE.
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        logger.log(Level.FINE, messages2[0], e);
    }


    private static final String[] messages2;

    private static char[] decodeChars(String value) {
        char[] src = value.toCharArray();
        if (src.length == 1) {
            src[0] ^= '\u0019';
        }
        return src;
    }

    // Reverses the XOR mask applied to the string constants.
    private static String decodeString(char[] dst) {
        int len = dst.length;
        int pos = 0;
        while (len > pos) {
            // The key character cycles with pos % 5; for example, pos 5 wraps back to '2'. The
            // result is interned.
            dst[pos] = (char) (dst[pos] ^ (char) (pos % 5 == 0 ? '2' : pos % 5 == 1 ? 'T' : pos % 5 == 2 ? '3' : pos % 5 == 3 ? '7' : '\u0019'));
            ++pos;
        }
        return new String(dst).intern();
    }

    static {
        // Assigns the three attribute names and six messages, then creates the shared
        // StringCodec2.
        String[] data = new String[6];
        authAttribute = decodeString(decodeChars(""));
        dataSecureAttribute = decodeString(decodeChars(""));
        pbszAttribute = decodeString(decodeChars(""));
        data[0] = decodeString(decodeChars(""));
        data[1] = decodeString(decodeChars(""));
        data[2] = decodeString(decodeChars(""));
        data[3] = decodeString(decodeChars(""));
        data[4] = decodeString(decodeChars(""));
        data[5] = decodeString(decodeChars(""));

        messages2 = data;
        protectionHandler = new StringCodec2();
    }

}
