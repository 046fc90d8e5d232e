package com.elrorio.inet.proxy2;

import com.elrorio.inet.ssl.ProxyConnection;
import com.elrorio.inet.ssl.SecureConnection;
import com.elrorio.inet.pop3.POP3Client;
import com.elrorio.inet.pop3.PopException;
import com.elrorio.inet.connection.Connection2;

import java.io.BufferedInputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.net.ssl.SSLContext;

/**
 * SSL enabled pop3 client.
 */
public class SecureProxyClient extends POP3Client {
    private Connection2 connection = null;
    private SSLContext sslContext = null;

    private String proxyUser4 = null;
    private String proxyPassword4 = null;
    private String proxyRealm = null;

    private String socksUser = null;
    private String socksPassword = null;
    private String socksRealm = null;

    private int mode = 0;

    private static final int DEFAULT_SOCKS_PORT = 1080;
    private static final String DEFAULT_SOCKS_HOST = xorToString(xorChars(""));

    private String proxyHost4 = null;
    private int proxyPort4 = 1080;
    private String proxyAuthUser = null;
    private String proxyAuthPassword = null;
    private String socksHost = DEFAULT_SOCKS_HOST;

    public static final int MODE_DIRECT = 0;
    public static final int MODE_SOCKS = 1;
    public static final int DEFAULT_SSL_PORT = 995;

    private static final String[] MESSAGES = {xorToString(xorChars("")), xorToString(xorChars("")),
            xorToString(xorChars(""))};

    /**
     * Creates SecureProxyClient with default port (995).
     *
     * @param host     server host name or ip.
     * @param user     user.
     * @param password password.
     */
    public SecureProxyClient(String host, String user, String password) {
        this(host, DEFAULT_SSL_PORT, user, password);
    }

    /**
     * Creates SecureProxyClient.
     *
     * @param host     pop3 host.
     * @param port     pop3 port.
     * @param user     user.
     * @param password password.
     */
    public SecureProxyClient(String host, int port, String user, String password) {
        super(host, user, password);
        setPort(port);
    }


    /**
     * Set proxy authentication credentials
     *
     * @param aUser     proxy user
     * @param aPassword proxy password
     */
    public void setProxyCredentials2(String aUser, String aPassword) {

        proxyUser4 = aUser;
        proxyPassword4 = aPassword;
    }

    /**
     * Set proxy authentication credentials with realm
     *
     * @param aUser     proxy user
     * @param aPassword proxy password
     * @param aRealm    authentication realm
     */
    public void setProxyCredentialsWithRealm(String aUser, String aPassword, String aRealm) {

        proxyUser4 = aUser;
        proxyPassword4 = aPassword;
        proxyRealm = aRealm;
    }

    /**
     * Sets connection operating mode
     * (MODE_DIRECT or MODE_SOCKS).
     *
     * @param aMode one of MODE_DIRECT, MODE_SOCKS
     */
    public void setMode(int aMode) {

        mode = aMode;
    }


    /**
     * Returns connection operating mode
     * (MODE_DIRECT or MODE_SOCKS)
     *
     * @return one of MODE_DIRECT, MODE_SOCKS
     */
    public int getMode() {

        return mode;
    }


    /**
     * Sets ssl context.
     *
     * @param aSslContext ssl context.
     */
    public void setSslContext(SSLContext aSslContext) {

        sslContext = aSslContext;
    }

    /**
     * Set socks credentials
     *
     * @param aUser     remote user
     * @param aPassword remote user password
     */
    public void setSocksCredentials(String aUser, String aPassword) {

        socksUser = aUser;
        socksPassword = aPassword;
    }


    /**
     * Set socks credentials with realm
     *
     * @param aUser     remote user
     * @param aPassword remote user password
     * @param aRealm    authentication realm
     */
    public void setSocksCredentialsWithRealm(String aUser, String aPassword, String aRealm) {

        socksUser = aUser;
        socksPassword = aPassword;
        socksRealm = aRealm;
    }


    /**
     * Set intermediary's proxy authentication credentials
     *
     * @param aUser
     * @param aPassword
     */
    @Override
    public void setProxyCredentials(String aUser, String aPassword) {

        proxyAuthUser = aUser;
        proxyAuthPassword = aPassword;
    }


    /**
     * Set intermediary's proxy host and port
     *
     * @param aHost
     * @param aPort
     */
    @Override
    public void setProxy(String aHost, int aPort) {

        proxyHost4 = aHost;
        proxyPort4 = aPort;
    }


    /**
     * Set intermediary's proxy type
     *
     * @param aType
     */
    @Override
    public void setProxyType(String aType) {

        socksHost = aType;
    }

    /**
     * Reset intermediary's proxy settings
     */
    @Override
    public void resetProxy() {

        setProxyCredentials(null, null);
        setProxy(null, DEFAULT_SOCKS_PORT);
        setProxyType(DEFAULT_SOCKS_HOST);
    }

    /**
     * Connects to server.
     *
     * @throws PopException connect error.
     */
    @Override
    public void connect() throws PopException {

        try {
            if (mode == MODE_DIRECT) {
                connection = new SecureConnection(host, port, connectTimeout, sslContext);

                if (proxyHost4 != null) {
                    connection.setProxy(proxyHost4, proxyPort4);
                    connection.setProxyCredentials(proxyAuthUser, proxyAuthPassword);
                    connection.setProxyType(socksHost);
                }
                if (socksUser != null && socksPassword != null) {
                    ((SecureConnection) connection).setAltCredentials(socksUser, socksPassword, socksRealm);
                }
                if (proxyUser4 != null && proxyPassword4 != null) {
                    ((SecureConnection) connection).setCredentials(proxyUser4, proxyPassword4, proxyRealm);
                }

                connection.setSoTimeout(readTimeout);

                ((SecureConnection) connection).connect();
            } else {
                connection = new Connection2(host, port, connectTimeout);

                if (proxyHost4 != null) {
                    connection.setProxy(proxyHost4, proxyPort4);
                    connection.setProxyCredentials(proxyAuthUser, proxyAuthPassword);
                    connection.setProxyType(socksHost);
                }

                connection.setSoTimeout(readTimeout);

                connection.connect();
            }
            reader = new BufferedInputStream(connection.getInputStream());
            writer = new PrintWriter(new OutputStreamWriter(connection.getOutputStream()));

            String response = readLine(reader);
            logResponse(response);

            if (mode == MODE_SOCKS) {
                // wrap the established socket in a secure layer
                sendCommand(MESSAGES[2]);
                ProxyConnection pc = new ProxyConnection(connection.getSocket(), sslContext);

                if (socksUser != null && socksPassword != null) {
                    pc.setAltCredentials(socksUser, socksPassword, socksRealm);
                }

                if (proxyUser4 != null && proxyPassword4 != null) {
                    pc.setCredentials(proxyUser4, proxyPassword4, proxyRealm);
                }

                connection.setSocket(pc.getSocket());

                reader = new BufferedInputStream(connection.getInputStream());
                writer = new PrintWriter(new OutputStreamWriter(connection.getOutputStream()));
            }

            if (authMode == 1) {
                authenticateApop(response);
            } else {
                login(response);
            }

            fireConnected();
        } catch (Exception e) {
            throw new PopException(e.getMessage(), e);
        }
    }

    /**
     * Disconnects from server.
     *
     * @throws PopException disconnect error.
     */
    @Override
    public void disconnect() throws PopException {

        try {
            synchronized (this) {

                sendCommand(MESSAGES[0]);
                connection.close();
            }
        } catch (NullPointerException e) {
            throw new PopException(MESSAGES[1]);
        } catch (Exception e) {
            throw new PopException(e.getMessage(), e);
        } finally {
            writer = null;
            reader = null;
            fireDisconnected();
        }
    }

    /**
     * Converts an embedded string to chars, masking a single-character string.
     *
     * @param string embedded string
     * @return chars to decode
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        int mask = 116;

        if (chars.length == 1) {
            chars[0] ^= mask;
        }

        return chars;
    }

    /**
     * Decodes an embedded string.
     *
     * @param data encoded array of chars
     * @return decoded string
     */
    private static String xorToString(char[] data) {
        for (int i = 0, k, len = data.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    k = 26;
                    break;
                case 1:
                    k = 75;
                    break;
                case 2:
                    k = 81;
                    break;
                case 3:
                    k = 105;
                    break;
                default:
                    k = 116;
            }
            data[i] ^= k;
        }

        return new String(data).intern();
    }
}
