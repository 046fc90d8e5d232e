/*
 * An ImapClient subclass that opens its connection in one of two ways. In direct mode it connects
 * straight over SSL through SecureConnection; in tunnel mode it opens a plain Connection2 and
 * later wraps that socket with ProxyConnection and the configured SSLContext. The setters only
 * store values in fields and connect reads them all, so credentials, proxy settings, SSL context
 * and mode must be set before connect. After the greeting, connect may switch the socket,
 * authenticates, and sends messages[1]; disconnect sends two commands, closes the transport and
 * always clears the streams and fires the disconnected event.
 */
package com.elrorio.inet.proxy;

import com.elrorio.inet.imap.ImapClient;
import com.elrorio.inet.imap.ImapException;
import com.elrorio.inet.ssl.ProxyConnection;
import com.elrorio.inet.ssl.SecureConnection;
import com.elrorio.inet.connection.Connection2;
import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;

import javax.net.ssl.SSLContext;

public class ProxySocket extends ImapClient {
    private Connection2 transport = null;
    private SSLContext sslContext = null;
    private String ntlmUser = null;
    private String ntlmPassword = null;
    private String ntlmDomain = null;
    private String authUser = null;
    private String authPassword = null;
    private String authRealm = null;
    /**
     * Defaults to direct SSL; connect compares it only against MODE_DIRECT and MODE_TUNNEL.
     */
    private int mode = MODE_DIRECT;
    /**
     * Initial proxy port, also restored by resetProxy.
     */
    private static final int DEFAULT_PROXY_PORT2 = 1080;
    /**
     * Proxy type restored by resetProxy; it is passed to the transport only when a proxy host is
     * set.
     */
    private static final String DEFAULT_SCHEME = xorDecode(toXorChars(""));
    /**
     * A null host means no proxy: connect configures proxy port, credentials and type only when
     * this is non-null.
     */
    private String proxyHost2 = null;
    private int proxyPort2 = DEFAULT_PROXY_PORT2;
    private String proxyUser2 = null;
    private String proxyPassword2 = null;
    private String proxyScheme = DEFAULT_SCHEME;
    public static final int MODE_DIRECT = 0;
    public static final int MODE_TUNNEL = 1;
    /**
     * The IMAP-over-TLS port, used by the three-argument constructor.
     */
    public static final int DEFAULT_SSL_PORT = 993;
    /**
     * Static, so its value is shared by every instance and copied into a local at the start of
     * connect.
     */
    public static boolean toggled;

    /**
     * Entries are used by index: messages[0] becomes selectedFolder, messages[1], [2], [3] and [5]
     * are sent as commands, and messages[4] is the text of the exception raised on a
     * NullPointerException in disconnect.
     */
    private static final String[] messages = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };

    public ProxySocket(String host, String username, String password) {
        super(host, username, password);
        setPort(DEFAULT_SSL_PORT);
    }

    public ProxySocket(String host, int port, String username, String password) {
        super(host, username, password);

        boolean trace = toggled;

        setPort(port);

        if (AbstractEvent.counter != 0) {
            toggled = !trace;
        }
    }

    /**
     * Writes the same fields as setNtlmCredentials but leaves ntlmDomain as it was, so these
     * values reach setAltCredentials.
     */
    public void setUserCredentials(String username, String password) {
        ntlmUser = username;
        ntlmPassword = password;
    }

    public void setNtlmCredentials(String username, String password, String domain) {
        ntlmUser = username;
        ntlmPassword = password;
        ntlmDomain = domain;
    }

    /**
     * Sets connection mode.
     * @param mode One of MODE_DIRECT or MODE_TUNNEL
     * */
    public void setMode(int mode) {
        // Any int is accepted; connect opens a plain Connection2 for every value other than
        // MODE_DIRECT, but only MODE_TUNNEL triggers the SSL wrap.
        this.mode = mode;
    }

    /**
     * Returns the connection mode setting.
     * @return Current mode, either MODE_DIRECT or MODE_TUNNEL
     * */
    public int getMode() {
        return mode;
    }

    /**
     * Sets SSL context.
     * @param sslContext SSL context to apply
     * */
    public void setSslContext(SSLContext sslContext) {
        // Passed as is to SecureConnection in direct mode and to ProxyConnection in tunnel mode.
        this.sslContext = sslContext;
    }

    /**
     * Sets user name and password for authentication.
     * @param username User name
     * @param password Password
     * */
    public void setAuthCredentials(String username, String password) {
        // These credentials are applied only when both user and password are non-null; the realm
        // may stay null.
        authUser = username;
        authPassword = password;
    }

    /**
     * Sets user name, password and realm for authentication.
     * @param username User name
     * @param password Password
     * @param realm Realm to authenticate against
     * */
    public void setRealmCredentials(String username, String password, String realm) {
        authUser = username;
        authPassword = password;
        authRealm = realm;
    }

    /**
     * Sets proxy credentials.
     * @param username Proxy user name
     * @param password Proxy password
     * */
    @Override
    public void setProxyCredentials(String username, String password) {
        proxyUser2 = username;
        proxyPassword2 = password;
    }

    /**
     * Sets proxy address and port.
     * @param host Proxy host name or IP address
     * @param port Proxy port
     * */
    @Override
    public void setProxy(String host, int port) {
        proxyHost2 = host;
        proxyPort2 = port;
    }

    /**
     * Sets proxy type.
     * @param type Proxy type
     * */
    @Override
    public void setProxyType(String type) {
        proxyScheme = type;
    }

    /**
     * Resets proxy settings to defaults.
     * */
    @Override
    public void resetProxy() {
        // Clearing the host makes the next connect skip all proxy configuration.
        setProxyCredentials(null, null);
        setProxy(null, DEFAULT_PROXY_PORT2);
        setProxyType(DEFAULT_SCHEME);
    }

    @Override
    public void connect()
        throws ImapException {
        boolean trace = toggled;
        try {
            if (mode == MODE_DIRECT) {
                // Proxy, credentials and socket timeout are set on the SecureConnection before its
                // connect call, because connect is where they take effect.
                transport = new SecureConnection(host, port, connectTimeout, sslContext);
                if (proxyHost2 != null) {
                    transport.setProxy(proxyHost2, proxyPort2);
                    transport.setProxyCredentials(proxyUser2, proxyPassword2);
                    transport.setProxyType(proxyScheme);
                }
                if (authUser != null && authPassword != null) {
                    ((SecureConnection)transport).setCredentials(authUser, authPassword, authRealm);
                }
                if (ntlmUser != null && ntlmPassword != null) {
                    ((SecureConnection)transport).setAltCredentials(ntlmUser, ntlmPassword, ntlmDomain);
                }
                transport.setSoTimeout(soTimeout);
                ((SecureConnection)transport).connect();
                if (trace) {
                    AbstractEvent.counter++;
                }
            }
            if (mode != MODE_DIRECT || trace) {
                transport = new Connection2(host, port, connectTimeout);
                if (proxyHost2 != null) {
                    transport.setProxy(proxyHost2, proxyPort2);
                    transport.setProxyCredentials(proxyUser2, proxyPassword2);
                    transport.setProxyType(proxyScheme);
                }
                transport.setSoTimeout(soTimeout);
                transport.connect();
            }

            // Streams are rebuilt from the current transport; in tunnel mode these first streams
            // are plain.
            inputStream = new BufferedInputStream(transport.getInputStream());
            outputStream = new BufferedOutputStream(transport.getOutputStream());

            fireResponseReceived(this.host);
            // The server greeting is read and logged once, before any command is sent.
            String badServerSucks = readLine(inputStream);
            logLine(badServerSucks);

            if (mode == MODE_TUNNEL) {
                // messages[2] is sent over the plain connection. The existing socket is then
                // wrapped, swapped into the transport and both streams are recreated, so later
                // reads and writes go through the wrapped socket; recreating the streams before
                // setSocket would keep them on the plain socket.
                sendCommand(messages[2]);
                // Wrap the established socket using the SSL context
                ProxyConnection proxyTransport = new ProxyConnection(transport.getSocket(), sslContext);
                if (authUser != null && authPassword != null) {
                    proxyTransport.setCredentials(authUser, authPassword, authRealm);
                }
                if (ntlmUser != null && ntlmPassword != null) {
                    proxyTransport.setAltCredentials(ntlmUser, ntlmPassword, ntlmDomain);
                }
                transport.setSocket(proxyTransport.getSocket());
                inputStream = new BufferedInputStream(transport.getInputStream());
                outputStream = new BufferedOutputStream(transport.getOutputStream());
            }
            // securityMode 1 selects CRAM-MD5 authentication; any other value uses login.
            if (securityMode == 1) {
                authenticateCramMd5();
                if (trace) {
                    login();
                }
            } else {
                login();
            }

            sendCommand(messages[1]);
            // Set only after messages[1] has been sent, so a failure there leaves selectedFolder
            // unchanged.
            selectedFolder = messages[0];
        } catch (Exception e) {
            // Every failure, from the transport or from the protocol, is rethrown as ImapException
            // keeping the message and the cause.
            throw new ImapException(e.getMessage(), e);
        }
    }

    @Override
    public void disconnect()
        throws ImapException {
        try {
            // Synchronizing on this keeps the two commands and the close from interleaving with
            // other code that locks this instance.
            synchronized (this) {
                sendCommand(messages[5]);
                sendCommand(messages[3]);
                transport.close();
            }
        } catch (NullPointerException e) {
            // A NullPointerException inside the block is reported with messages[4] and no cause.
            throw new ImapException(messages[4]);
        } catch (Exception e) {
            throw new ImapException(e.getMessage(), e);
        } finally {
            // Runs whether or not the commands succeeded, so the streams are always dropped and
            // listeners always hear of the disconnect.
            outputStream = null;
            inputStream = null;
            fireDisconnected(this.host);
        }
   }

    private static char[] toXorChars(String encoded){
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            // Changes only a one-character input, XOR-ing it with 'u'; xorDecode then overwrites
            // the array in place with keys chosen by index mod 5 and interns the result.
            chars[0] = (char) (chars[0] ^ 'u');
        }
        return chars;
    }

    private static String xorDecode(char[] chars){
        for(int i = 0, l = chars.length; i < l; i++) {
            char key = 0;
            switch(i % 5){
                case 0 : key = 'A'; break;
                case 1 : key = 0x1C; break;
                case 2 : key = '?'; break;
                case 3 : key = '<'; break;
                default: key = 'u'; break;
            }
            chars[i] = (char)(chars[i] ^= key);
        }
        return new String(chars).intern();
    }
}
