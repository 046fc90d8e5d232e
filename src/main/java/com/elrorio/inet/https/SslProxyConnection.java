/*
 * Opens an HTTP connection over TLS, either directly to the URL's host or through a tunnel set up
 * over a plain socket to a configured proxy. connect parses the URL, builds the socket, attaches
 * the collected handshake listeners and runs the handshake. It then fills the inherited socket,
 * input and output fields and records the SSL session. The socket factory is built lazily from the
 * key and trust managers that loadKeyStore and loadTrustStore replace, and is then cached. Stores
 * must therefore be loaded before the first connect, or the factory reset through
 * setSocketFactory.
 */
package com.elrorio.inet.https;

import com.elrorio.inet.http.HttpConnection2;
import com.elrorio.inet.http.HttpException;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.event.AbstractEvent;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Vector;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import sun.net.www.protocol.http.HttpURLConnection;

public class SslProxyConnection extends HttpConnection2 {

    /**
     * connect builds this on first use and reuses it for later connects. While it is null, the
     * next connect rebuilds it from the current key and trust managers.
     */
    private SSLSocketFactory socketFactory = null;
    private SSLSession session;

    protected static final String defaultProtocol;
    protected static final String defaultAlgorithm;
    protected static final String defaultStoreType;
    static {
        // Runs before any instance exists, so the defaults are ready when the protocol, algorithm
        // and store-type fields below copy them.
        defaultAlgorithm = unscramble(toScrambledChars(""));
        defaultStoreType = unscramble(toScrambledChars(""));
        defaultProtocol = unscramble(toScrambledChars(""));
    }

    protected String protocol = defaultProtocol;
    /**
     * Both fields are protected, so a subclass can change them before connecting. Both loaders and
     * createSslContext read them.
     */
    protected String algorithm = defaultAlgorithm;

    private String trustStorePath = null;
    private String trustStorePassword = null;
    private String trustStoreType = defaultStoreType;
    private String keyStorePath = null;
    private String keyStorePassword = null;
    private String keyStoreType = defaultStoreType;
    /**
     * Stays null until loadKeyStore succeeds. createSslContext passes whatever is here straight to
     * SSLContext.init.
     */
    protected KeyManager[] keyManagers = null;
    protected TrustManager[] trustManagers = defaultTrustManagers();

    /**
     * These listeners are attached to each new socket just before its handshake.
     */
    private Vector handshakeListeners = new Vector();

    public static boolean debugFlag = false;

    @Override
    protected void connect() throws IOException {
        boolean debug = debugFlag;
        synchronized (this) {
            // The whole connect sequence holds the instance lock, which addHandshakeListener also
            // takes, so no listener can be added while the list is being attached.
            URLParser parser = new URLParser(getUrl());
            String host = parser.getHost();
            int port = parser.getPort();
            // A URL without an explicit port, reported as -1, uses 443.
            if (port == -1) {
                port = 443;
            }

            establish: {
                // If a proxy is specified, tunnel through.
                if (getProxyHost() != null) {
                    // Publishes the proxy host and port as JVM-wide system properties, which every
                    // other code in the process can see.
                    System.setProperty(lookupStrings[7], getProxyHost());
                    System.setProperty(lookupStrings[12], new String("" + getProxyPort()));

                    // The tunnel request travels over this unencrypted socket. TLS starts only
                    // after the proxy has answered.
                    Socket plainTunnel = new Socket(getProxyHost(), getProxyPort());
                    OutputStream output = plainTunnel.getOutputStream();
                    StringBuffer tunnelSetup = new StringBuffer();
                    tunnelSetup.append(lookupStrings[5] + host + "" + port + lookupStrings[3]);
                    do {

                        // With debugFlag false, the default, a present proxy authorization makes
                        // break leave the one-pass do-while. The user-agent line is therefore sent
                        // only when no authorization is set.
                        if (getProxyAuthorization() != null) {
                            tunnelSetup.append(lookupStrings[4] + getProxyAuthorization() + lookupStrings[8]);
                            if (!debug) break;
                            AbstractEvent.counter++;
                        }
                        tunnelSetup.append(lookupStrings[4] + HttpURLConnection.userAgent + lookupStrings[8]);
                    } while (false);
                    byte[] buffer;
                    try {
                        // Encodes with the charset named by lookupStrings[9] and falls back to the
                        // platform default if that charset is unsupported.
                        buffer = tunnelSetup.toString().getBytes(lookupStrings[9]);
                    } catch (UnsupportedEncodingException uee) {
                        buffer = tunnelSetup.toString().getBytes();
                    }
                    output.write(buffer);
                    output.flush();

                    // Read the proxy reply up to the first empty line, keeping only the status line.
                    byte[] lineBuffer = new byte[200];
                    int lineBufPos = 0;
                    int newlineCount = 0;
                    boolean firstLineDone = false;
                    InputStream input = plainTunnel.getInputStream();
                    // Reads byte by byte until two line feeds arrive with only carriage returns
                    // between them, which is the blank line that ends the reply headers. For
                    // example, "X\r\n\r\n" counts 1 at the first \n, skips the \r and reaches 2 at
                    // the second \n. Only the first 200 bytes of the first line are kept.
                    while (newlineCount < 2) {

                        int c = input.read();
                        // If the stream ends before that blank line, the connect aborts with an
                        // IOException.
                        if (c < 0) {
                            throw new IOException(lookupStrings[10]);
                        }
                        checkChar: {
                            if (c == '\n') {
                                firstLineDone = true;
                                newlineCount++;
                                if (!debug) break checkChar;
                            }
                            if (c != '\r') {
                                newlineCount = 0;
                                if (!firstLineDone && lineBufPos < lineBuffer.length) {
                                    lineBuffer[lineBufPos++] = (byte) c;
                                }
                            }
                        }
                        if (debug) break;
                    }

                    String conString = null;
                    try {
                        String response = new String(lineBuffer, 0, lineBufPos, lookupStrings[9]);
                        conString = response;
                    } catch (UnsupportedEncodingException uee) {
                        conString = new String(lineBuffer, 0, lineBufPos);
                    }
                    // The status line is lowercased and must contain lookupStrings[2]. Otherwise
                    // the tunnel counts as refused, and the error names the proxy host and port.
                    if (conString.toLowerCase().indexOf(lookupStrings[2]) == -1) {
                        throw new IOException(lookupStrings[11]
                                + getProxyHost() + "" + getProxyPort());
                    }

                    // Same lazy creation as the direct path. The factory stays cached for later
                    // connects, and a failure keeps only the cause's message.
                    if (socketFactory == null) {
                        try {
                            socketFactory = createSslContext().getSocketFactory();
                        } catch (Exception e) {
                            throw new IOException(lookupStrings[6] + e.getMessage());
                        }
                    }

                    // Layers TLS over the existing tunnel, using host and port for the session.
                    // With autoClose true, closing the SSL socket also closes the tunnel socket.
                    socket = (SSLSocket) socketFactory.createSocket(plainTunnel, host, port, true);
                    // With debugFlag false, leaving the labelled block skips the direct connection
                    // below.
                    if (!debug) break establish;
                }

                if (socketFactory == null) {
                    try {
                        socketFactory = createSslContext().getSocketFactory();
                    } catch (Exception e) {
                        throw new IOException(lookupStrings[6] + e.getMessage());
                    }
                }
                // Without a proxy, the factory opens its own TCP connection to the target.
                socket = (SSLSocket) socketFactory.createSocket(host, port);
            }

            int i = 0;
            do {
                // With debugFlag false, this loop attaches every stored listener in index order.
                // An empty list attaches none.
                if (i >= handshakeListeners.size()) {
                    break;
                }

                ((SSLSocket) socket).addHandshakeCompletedListener(
                        (HandshakeCompletedListener) handshakeListeners.get(i));
                if (debug) break;
                i++;
            } while (true);

            ((SSLSocket) socket).startHandshake();

            // These streams come from the SSL socket, so reads and writes through the inherited
            // fields pass through TLS.
            output = socket.getOutputStream();
            input = socket.getInputStream();
            // getSession2 returns null until some connect has reached this step.
            session = ((SSLSocket) socket).getSession();
        }
    }

    public SSLSession getSession2() {
        return session;
    }

    /**
     * A listener added after a connect takes effect only on the next connect.
     */
    public void addHandshakeListener(HandshakeCompletedListener listener) {
        synchronized (this) {
            handshakeListeners.addElement(listener);
        }
    }

    public void removeHandshakeListener(HandshakeCompletedListener listener) {
        handshakeListeners.removeElement(listener);
    }

    /**
     * A supplied factory is used as is, in place of one built from the loaded managers. Passing
     * null makes the next connect rebuild it.
     */
    public void setSocketFactory(SSLSocketFactory factory) {
        socketFactory = factory;
    }

    public SSLSocketFactory getSocketFactory2() {
        return socketFactory;
    }

    public void loadTrustStore(String path, String password)
            throws HttpException {
        loadTrustStore(path, password, defaultStoreType);
    }

    public void loadTrustStore(String path, String password, String type)
            throws HttpException {
        trustStorePath = path;
        trustStorePassword = password;
        trustStoreType = type;
        // Path and password are stored before loading, so they stay set even if loading fails.
        if (trustStoreType == null) trustStoreType = defaultStoreType;
        try {
            // Any failure, such as a missing file or a null password reaching toCharArray, is
            // wrapped in an HttpException, and trustManagers keeps its previous value.
            KeyStore ts = KeyStore.getInstance(trustStoreType);
            // load trust store
            ts.load(new FileInputStream(trustStorePath),
                    trustStorePassword.toCharArray());
            // initialize JSSE
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(algorithm);
            trustManagerFactory.init(ts);
            // Later createSslContext calls use these managers, but a factory that is already
            // cached does not.
            trustManagers = trustManagerFactory.getTrustManagers();
        } catch (Exception e) {
            throw new HttpException(lookupStrings[1], e);
        }
    }

    public void loadKeyStore(String path, String password)
            throws HttpException {
        loadKeyStore(path, password, defaultStoreType);
    }

    /**
     * Follows the same flow as loadTrustStore but builds key managers. The store password also
     * unlocks the private keys in kmf.init.
     */
    public void loadKeyStore(String path, String password, String type)
            throws HttpException {
        boolean debug = debugFlag;
        keyStorePath = path;
        keyStorePassword = password;
        keyStoreType = type;
        if (keyStoreType == null) keyStoreType = defaultStoreType;
        try {
            KeyStore ks = KeyStore.getInstance(keyStoreType);
            // load key store
            ks.load(new FileInputStream(keyStorePath),
                    keyStorePassword.toCharArray());
            // initialize JSSE
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(algorithm);
            kmf.init(ks, keyStorePassword.toCharArray());
            keyManagers = kmf.getKeyManagers();
        } catch (Exception e) {
            throw new HttpException(lookupStrings[0], e);
        }
        if (AbstractEvent.counter != 0)
            debugFlag = !debug;
    }

    /**
     * This is the starting value of trustManagers for each instance until loadTrustStore replaces
     * it.
     */
    protected static TrustManager[] defaultTrustManagers() {
        return new TrustManager[]{new DefaultTrustManager()};
    }

    /**
     * Builds a fresh context from the current protocol and managers with a new SecureRandom.
     * connect calls this only when no factory is cached.
     */
    private SSLContext createSslContext() throws Exception {
        SSLContext ctx = SSLContext.getInstance(protocol);

        ctx.init(keyManagers, trustManagers, new SecureRandom());
        return ctx;
    }

    /**
     * Holds the messages, request fragments, property names and charset name used by connect and
     * the loaders. They are decoded once when the class loads.
     */
    private static final String[] lookupStrings = {
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars(""))
    };

    /**
     * Uses the same scheme as FileType with its own key: a single character gets an extra XOR with
     * 28 first.
     */
    private static char[] toScrambledChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) chars[0] ^= 28;
        return chars;
    }

    private static String unscramble(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char c = chars[i];
            chars[i] = (char) (c ^ unscrambleMask(i));
        }
        return new String(chars).intern();
    }

    /**
     * Five masks repeat by position modulo 5.
     */
    private static int unscrambleMask(int index) {
        switch (index % 5) {
            case 0: return 30; // 0x1e
            case 1: return 83; // 0x53
            case 2: return 36; // 0x24
            case 3: return 77; // 0x4d
            default: return 28; // 0x1c
        }
    }

}
