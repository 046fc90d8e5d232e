package com.elrorio.inet.pop3;

import com.elrorio.inet.MailMessage;
import com.elrorio.inet.mime.HeaderException;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.Socket;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * POP3Client is a pure Java implementation of the POP3 protocol.  It can be
 * used to retrieve messages from a POP server. These messages can be retrieved
 * individually or as a complete {@link java.util.Enumeration}. For additional
 * retrieval functionality, see {@link POP3Client#sendCommand(java.lang.String)}.
 *
 */
public class POP3Client
    implements Serializable {
    // members used for transport
    protected BufferedInputStream reader;
    protected PrintWriter writer;
    protected int authMode = MODE_PLAIN;
    protected int connectTimeout = 30 * 1000;
    protected String host;
    protected int port = 110;
    protected int readTimeout = 30 * 1000;
    protected int timeout = 30 * 1000;
    private transient PrintStream logStream = System.out;
    private Socket socket;
    private String password;
    private String username;
    private transient Vector listeners = new Vector();
    private boolean debug = false;
    private boolean deleteAfterRetrieve = false;
    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_HOST;
    private String proxyHost = null;
    private int proxyPort = DEFAULT_PROXY_PORT;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyType = DEFAULT_PROXY_HOST;

    /**
     * use standard username/password authentication to contact the POP server.
     */
    public static final int MODE_PLAIN = 0;

    /**
     * standard login
     */
    public static final int MODE_LOGIN = 0;

    /**
     * use the secure APOP method to contact the POP server.
     */
    public static final int MODE_APOP = 1;
    private static final byte CR = '\r';
    private static final byte LF = '\n';
    private static final byte DOT = '.';
    private static final String LINE_END;
    private static final String[] messages;

    static {
        String[] strings = new String[28];
        LINE_END = xorToString(xorChars(""));
        DEFAULT_PROXY_HOST = xorToString(xorChars(""));
        strings[0] = xorToString(xorChars(""));
        strings[1] = xorToString(xorChars(""));
        strings[2] = xorToString(xorChars(""));
        strings[3] = xorToString(xorChars(""));
        strings[4] = xorToString(xorChars(""));
        strings[5] = xorToString(xorChars(""));
        strings[6] = xorToString(xorChars(""));
        strings[7] = xorToString(xorChars(""));
        strings[8] = xorToString(xorChars(""));
        strings[9] = xorToString(xorChars(""));
        strings[10] = xorToString(xorChars(""));
        strings[11] = xorToString(xorChars(""));
        strings[12] = xorToString(xorChars(""));
        strings[13] = xorToString(xorChars(""));
        strings[14] = xorToString(xorChars(""));
        strings[15] = xorToString(xorChars(""));
        strings[16] = xorToString(xorChars(""));
        strings[17] = xorToString(xorChars(""));
        strings[18] = xorToString(xorChars(""));
        strings[19] = xorToString(xorChars(""));
        strings[20] = xorToString(xorChars(""));
        strings[21] = xorToString(xorChars(""));
        strings[22] = xorToString(xorChars(""));
        strings[23] = xorToString(xorChars(""));
        strings[24] = xorToString(xorChars(""));
        strings[25] = xorToString(xorChars(""));
        strings[26] = xorToString(xorChars(""));
        strings[27] = xorToString(xorChars(""));
        messages = strings;
    }

    /**
     * Create a default, unconfigured POP3 client.
     */
    public POP3Client() {
        LicenseChecker checker = new LicenseChecker();
        boolean val = checker.isValid();
        if (!val) {
            throw new RuntimeException(checker.getMessages());
        }
    }

    /**
     * Create a POP3 client configured with the specified host, username and
     * password.
     *
     * @param host     host to connect to
     * @param username username
     * @param password password
     */
    public POP3Client(String host, String username, String password) {
        this();
        this.host = host;
        this.username = username;
        this.password = password;
    }

    /**
     * Set the authentication for connecting to the POP server.  Defaults to MODE_LOGIN.
     *
     * @param mode authentication.
     */
    public void setAuthMode(int mode) {
        boolean flag = PopException.debugEnabled;
        switch (mode) {
            case 0:
            case 1:
                authMode = mode;
                if (!flag) {
                    return;
                }
            // fall through
            default:
                authMode = 0;
        }
    }

    /**
     * Get the current authentication
     */
    public int getAuthMode() {
        return authMode;
    }

    /**
     * The connection timeout.
     *
     * @param connectTimeout connection timeout to use
     */
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * The connection timeout.
     *
     * @return return the current connection timeout.
     */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Will return true if the client is currently connected.
     *
     * @return current connection status.
     */
    public boolean isConnected() {
        return writer != null;
    }

    /**
     * Turn on or off client debugging.  If turned on, all server responses
     * will be printed to the log stream, along with the commands sent to the
     * server.
     *
     * @param debug debug flag
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Check if we are debugging.
     *
     * @return debugging flag.
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * Set the PrintStream to use for logging.
     *
     * @param logStream log output redirect
     */
    public void setLogStream(PrintStream logStream) {
        this.logStream = logStream;
    }

    /**
     * Get the current log PrintStream.
     */
    public PrintStream getLogStream() {
        return logStream;
    }

    /**
     * Enable or disable deletion of message from server after retrieval
     */
    public void setDeleteAfterRetrieve(boolean deleteAfterRetrieve) {
        this.deleteAfterRetrieve = deleteAfterRetrieve;
    }

    /**
     * Check if delete after retrieve is enabled.
     *
     * @return delete after retrieve flag.
     */
    public boolean isDeleteAfterRetrieve() {
        return deleteAfterRetrieve;
    }

    /**
     * Sets the host address of the POP server.
     *
     * @param host host to connect for POP
     */
    public void setHost(String host) {
        synchronized (this) {
            this.host = host;
        }
    }

    /**
     * Gets the host address.
     *
     * @return host to connect to.
     */
    public String getHost() {
        return host;
    }

    /**
     * Retrieve a message from the POP3 server.
     *
     * @param num message number to retrieve
     * @return retrieved MailMessage instance
     */
    public MailMessage retrieveMessage(int num)
        throws PopException {
        boolean flag = PopException.debugEnabled;
        int matched = 0;
        int bytesRead = 0;
        byte[] endBytes = {};
        int totalCount;

        try {
            synchronized (this) {
                totalCount = getMessageSize(num);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                sendCommand(messages[13] + num, false);
                String line = readLine((InputStream) reader);
                fireStatusReceived(line);
                logResponse(line);
                if (line.toLowerCase().startsWith(messages[4])) {
                    throw new PopException(messages[12] + line);
                }
                do {
                    int val = reader.read();
                    ++bytesRead;
                    if (bytesRead % 1024 == 0) {
                        fireProgress(num, bytesRead, totalCount);
                    }
                    if (val == -1) {
                        break; // EOF
                    }
                    os.write(val);
                    if (endBytes[matched] == val) {
                        ++matched;
                        if (!flag) {
                            continue;
                        }
                        ++AbstractEvent.count;
                    }
                    if (matched != 0) {
                        matched = 0;
                    }
                    if (endBytes[matched] == val) {
                        ++matched;
                    }
                } while (matched != endBytes.length && !flag);
                fireProgress(num, totalCount, totalCount);
                byte[] bytes = unstuffDots(os.toByteArray());
                MailMessage msg;
                if (bytes.length > 3) {
                    // drop the last three bytes of the response
                    byte[] body = new byte[bytes.length - 3];
                    System.arraycopy(bytes, 0, body, 0, bytes.length - 3);
                    msg = new MailMessage(body);
                } else {
                    msg = new MailMessage(messages[25].getBytes());
                }
                os.close();
                fireMessageRetrieved(msg);
                if (deleteAfterRetrieve) {
                    deleteMessage(num);
                }
                return msg;
            }
        } catch (HeaderException he) {
            throw new PopException(messages[24], he);
        } catch (IOException e) {
            throw new PopException(messages[5], e);
        }
    }

    /**
     * Find out the number of messages on the POP3 server.
     *
     * @return number of messages on the server.
     */
    public int getMessageCount()
        throws PopException {
        int retval = 0;
        try {
            synchronized (this) {
                sendCommand(messages[15],
                            false);
                String line = readLine((InputStream) reader);
                logResponse(line);
                fireStatusReceived(line);
                StringTokenizer st = new StringTokenizer(line);
                String token = st.nextToken();
                if (messages[4].equalsIgnoreCase(
                    token)) {
                    throw
                        new PopException(messages[16] + line);
                }
                try {
                    token = st.nextToken();
                    String num = token.trim();
                    retval =
                        Integer.parseInt(num);
                } catch (Exception ex) {
                    retval =
                        -1;
                }
            }
        } catch (IOException e) {
            throw
                new PopException(messages[5], e);
        }
        return retval;
    }

    /**
     * Get the {@link DotStuffingReader} for a message
     *
     * @param num message id to retrieve
     * @return message reader.
     */
    public DotStuffingReader getMessageReader(int num)
        throws PopException {
        try {
            sendCommand(messages[13] + num, false);
            String line = readLine((InputStream) reader);
            fireStatusReceived(line);
            logResponse(line);
            if (line.toLowerCase().startsWith(messages[4])) {
                throw new PopException(messages[12] + line);
            }
            return new DotStuffingReader(reader);
        } catch (IOException e) {
            throw new PopException(messages[14]);
        }
    }

    /**
     * Find the overall size of a message.
     *
     * @param num number of message in current folder
     * @return size of message in folder
     */
    public int getMessageSize(int num)
        throws PopException {
        int retval = 0;
        try {
            synchronized (this) {
                sendCommand(messages[21] + num, false);
                String line = readLine((InputStream) reader);
                logResponse(line);
                fireStatusReceived(line);
                StringTokenizer st = new StringTokenizer(line);
                String token = st.nextToken();
                if (messages[4].equalsIgnoreCase(
                    token)) {
                    throw
                        new PopException(messages[20] + line);
                }
                try {
                    st.nextToken();
                    token = st.nextToken().trim();
                    retval =
                        Integer.parseInt(token);
                } catch (Exception ex) {
                    retval =
                        -1;
                }
            }
        } catch (IOException e) {
            throw
                new PopException(messages[5], e);
        }
        return retval;
    }

    /**
     * Fetch all the messages in the mail drop.
     *
     * @return an enumeration over the MailMessage array.
     */
    public Enumeration getMessages()
        throws PopException {
        boolean flag = PopException.debugEnabled;
        Vector messageVector = new Vector();
        synchronized (this) {
            int messageCount = getMessageCount();
            int i = 1;
            while (i <= messageCount) {
                messageVector.addElement(retrieveMessage(i));
                ++i;
                if (flag) {
                    break;
                }
            }
        }
        return messageVector.elements();
    }

    /**
     * Set the password to be used for authentication on the POP server.
     *
     * @param password the password.
     */
    public void setPassword(String password) {
        synchronized (this) {
            this.password = password;
        }
    }

    /**
     * Set the port of the POP server.
     *
     * @param port the port
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Get the port of the POP server.
     *
     * @return the port
     */
    public int getPort() {
        return port;
    }

    /**
     * SetReadTimeout sets the read timeout.
     *
     * @param readTimeout The readTimeout to set
     */
    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * GetReadTimeout returns the read timeout.
     *
     * @return int
     */
    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * SetTimeout sets the read and connect timeouts.
     *
     * @param timeout The timeout to set
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
        setConnectTimeout(timeout);
        setReadTimeout(timeout);
    }

    /**
     * GetTimeout returns the timeout.
     *
     * @return int
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Get a specified number of lines from a given message from the POP3
     * server.
     *
     * @param num   number to fetch.
     * @param lines number of lines to retrieve.
     * @return the retrieved lines from the POP3 server.
     */
    public String getMessageLines(int num, int lines)
        throws PopException {
        return sendMultiLineCommand(messages[10] + num + " "
                                    + lines);
    }

    /**
     * Retrieve a unique message id.
     *
     * @param num message number to retrieve.
     * @return a unique identifier for the given message.
     */
    public String getUniqueId(int num)
        throws PopException {
        boolean flag = PopException.debugEnabled;
        String uid = sendCommand(messages[6] + num);
        StringTokenizer st = new StringTokenizer(uid);
        while (st.hasMoreTokens()) {
            uid = st.nextToken();
            if (flag) {
                break;
            }
        }
        return uid;
    }

    /**
     * Set the username to be used for authentication on the POP server.
     *
     * @param username username.
     */
    public void setUsername(String username) {
        synchronized (this) {
            this.username = username;
        }
    }

    /**
     * Get the username to be used for authentication on the POP server If no
     * username has been set, the return value is a Java "null" (no quotes).
     */
    public String getUsername() {
        return username;
    }

    /**
     * Set proxy authentication credentials to be used for proxy support.
     */
    public void setProxyCredentials(String user, String password) {
        this.proxyUser = user;
        this.proxyPassword = password;
    }

    /**
     * Set the host of the proxy server
     */
    public void setProxy(String host, int port) {
        this.proxyHost = host;
        this.proxyPort = port;
    }

    /**
     * Set type of the proxy server
     */
    public void setProxyType(String type) {
        this.proxyType = type;
    }

    /**
     * Reset the use of any proxy server configured
     */
    public void resetProxy() {
        setProxyCredentials(null, null);
        setProxy(null, DEFAULT_PROXY_PORT);
        setProxyType(DEFAULT_PROXY_HOST);
    }

    /**
     * Add a listener for POP3Client Events.
     *
     * @param pl listener instance.
     */
    public synchronized void addListener(PopListener pl) {
        listeners.addElement(pl);
    }

    /**
     * Connects to the host specified by <code>setHost</code> on the port
     * specified by <code>setPort</code>.  If a connection is already
     * established, a PopException is thrown.
     *
     * @throws PopException when unable to connect to host.
     */
    public void connect()
        throws PopException {
        boolean flag = PopException.debugEnabled;
        try {
            synchronized (this) {
                if (isConnected()) {
                    throw new PopException(messages[17] + host
                                           + "" + port);
                }

                if (null == proxyHost) {
                    socket = TimedSocket.getSocket(host, port,
                                                   connectTimeout);
                    if (flag) {
                        socket = TimedSocket.getSocket(host, port,
                                                       connectTimeout, proxyHost, proxyPort, proxyUser,
                                                       proxyPassword, proxyType);
                    }
                } else {
                    socket = TimedSocket.getSocket(host, port,
                                                   connectTimeout, proxyHost, proxyPort, proxyUser,
                                                   proxyPassword, proxyType);
                }
                if (readTimeout > 0) {
                    socket.setSoTimeout(readTimeout);
                }
                reader = new BufferedInputStream(socket.getInputStream());
                writer =
                    new PrintWriter(
                        new BufferedWriter(new OutputStreamWriter(
                            socket.getOutputStream())), true);
                String greeting = readLine((InputStream) reader);
                logResponse(greeting);
                if (authMode ==
                    POP3Client.
                        MODE_APOP) {
                    authenticateApop(greeting);
                    if (flag) {
                        login(greeting);
                    }
                } else {
                    login(greeting);
                }
                fireConnected();
            }
        } catch (IOException e) {
            throw
                new PopException(messages[5], e);
        }
        if (AbstractEvent.count != 0) {
            PopException.debugEnabled = !flag;
        }
    }

    /**
     * Delete a message on the POP3 server.
     *
     * @param num message number to delete.
     */
    public void deleteMessage(int num)
        throws PopException {
        sendCommand(messages[11] + num);
    }

    /**
     * Disconnect from the POP3 server if connected.
     */
    public void disconnect()
        throws PopException {
        try {
            synchronized (this) {
                sendCommand(messages[27],
                            true);
                reader.close();
                writer.close();
                socket.close();
            }
        } catch (IOException ex) {
            throw
                new PopException(messages[5], ex);
        } catch (NullPointerException npe) {
            throw
                new PopException(messages[26]);
        } finally {
            writer = null;
            reader = null;
            socket = null;
            fireDisconnected();
        }
    }

    /**
     * The sendCommand method allows direct access to the underlying POP3
     * protocol. Under normal operation, use the other methods provided
     * rather than this method.
     * <p>
     * <b>NOTE:</b> Only single-line commands can be used with this method
     *
     * @param command the POP3 command to send to the server
     * @return the textual response returned by the server.
     */
    public String sendCommand(String command)
        throws PopException {
        return sendCommand(command, true);
    }

    /**
     * The sendCommand method allows direct access to the underlying POP3
     * protocol. Under normal operation, use the other methods provided
     * rather than this method.
     * <p>
     * <b>NOTE:</b> Only single-line commands can be used with this method
     *
     * @param command  POP command to send to server.
     * @param waitAnsw should we wait for a server response?
     */
    public String sendCommand(String command, boolean waitAnsw)
        throws PopException {
        String retval = null;
        try {
            synchronized (this) {
                logResponse(command);
                command += LINE_END;
                writer.print(command);
                writer.flush();
                fireCommandSent(command);
                if (waitAnsw) {
                    retval = readLine((InputStream) reader);
                    logResponse(retval);
                    fireStatusReceived(retval);
                    if (!retval.toLowerCase().startsWith(
                        messages[0])) {
                        throw new PopException(messages[1]
                                               + command + messages[3]
                                               + retval);
                    }
                }
            }
        } catch (IOException e) {
            throw new PopException(messages[2]
                                   + command, e);
        }
        return retval;
    }

    /**
     * The sendMultiLineCommand method sends a command whose response spans
     * multiple lines and returns those lines.
     *
     * @param command POP command to send to server.
     */
    public String sendMultiLineCommand(String command)
        throws PopException {
        boolean flag = PopException.debugEnabled;
        StringBuffer sb = new StringBuffer();
        try {
            synchronized (this) {
                sendCommand(command, false);
                String response = readLine((InputStream) reader);
                logResponse(response);
                fireStatusReceived(response);
                if (response.toLowerCase().startsWith(
                    messages[4])) {
                    throw new PopException(messages[1]
                                           + command + messages[3]
                                           + response);
                }

                if (response.toLowerCase().startsWith(
                    messages[0])) {
                    do {
                        String line = readLine((InputStream) reader);
                        if (line.equals("")) {
                            break;
                        }
                        sb.append(line);
                        sb.append(LINE_END);
                        if (flag) {
                            break;
                        }
                    } while (true);
                }
            }
        } catch (IOException e) {
            throw new PopException(messages[5], e);
        }
        return sb.toString();
    }

    /**
     * Remove a listener for POP3Client Events.
     *
     * @param pl listener instance.
     */
    public synchronized void removeListener(PopListener pl) {
        if (listeners.contains(pl)) {
            listeners.removeElement(pl);
        }
    }

    /**
     * Writes a message to the log stream if the system is in the debug mode.
     */
    protected void logResponse(String response) {
        if (!debug) {
            // if debug mode is off, just return
            return;
        }
        if (response.startsWith(messages[19])) {
            logStream.println(messages[18]);
            if (!PopException.debugEnabled) {
                return;
            }
        }
        logStream.println(response);
    }

    /**
     * Send a command complete event.
     *
     * @param command command sent.
     */
    protected void fireCommandSent(String command) {
        boolean val = PopException.debugEnabled;
        Vector snapshot = new Vector();
        PopCommandEvent event = new PopCommandEvent(this, command);
        synchronized (this) {
            snapshot = (Vector) listeners.clone();
        }

        int i = 0;
        while (i < snapshot.size()) {
            PopListener pl = (PopListener) snapshot.elementAt(i);
            pl.commandSent(event);
            ++i;
            if (val) {
                break;
            }
        }
    }

    /**
     * Send a connected event.
     */
    protected void fireConnected() {
        boolean flag = PopException.debugEnabled;
        Vector snapshot = new Vector();
        PopConnectedEvent event = new PopConnectedEvent(this, getHost());
        synchronized (this) {
            snapshot = (Vector) listeners.clone();
        }
        int i = 0;
        while (i < snapshot.size()) {
            PopListener pl = (PopListener) snapshot.elementAt(i);
            pl.connected(event);
            ++i;
            if (flag) {
                break;
            }
        }
    }

    /**
     * Send a disconnected event.
     */
    protected void fireDisconnected() {
        boolean val = PopException.debugEnabled;
        Vector snapshot = new Vector();
        PopDisconnectedEvent event = new PopDisconnectedEvent(this, getHost());
        synchronized (this) {
            snapshot = (Vector) listeners.clone();
        }

        int i = 0;
        while (i < snapshot.size()) {
            PopListener pl = (PopListener) snapshot.elementAt(i);
            pl.disconnected(event);
            ++i;
            if (val) {
                break;
            }
        }
    }

    /**
     * Send a progress event.
     *
     * @param num       message number.
     * @param readSoFar bytes read so far.
     * @param total     total bytes expected.
     */
    protected void fireProgress(int num, long readSoFar, long total) {
        boolean flag = PopException.debugEnabled;
        Vector snapshot = new Vector();
        PopProgressEvent event = new PopProgressEvent(this, num, readSoFar, total);
        synchronized (this) {
            snapshot = (Vector) listeners.clone();
        }
        int i = 0;
        while (i < snapshot.size()) {
            PopListener pl = (PopListener) snapshot.elementAt(i);
            pl.progress(event);
            ++i;
            if (flag) {
                break;
            }
        }
    }

    /**
     * Send a message retrieved event.
     *
     * @param msg retrieved message.
     */
    protected void fireMessageRetrieved(MailMessage msg) {
        boolean flag = PopException.debugEnabled;
        Vector snapshot = new Vector();
        PopMessageEvent event = new PopMessageEvent(this, msg);
        synchronized (this) {
            snapshot = (Vector) listeners.clone();
        }
        int i = 0;
        while (i < snapshot.size()) {
            PopListener pl = (PopListener) snapshot.elementAt(i);
            pl.messageRetrieved(event);
            ++i;
            if (flag) {
                break;
            }
        }
    }

    /**
     * Fire a server response to command event.
     *
     * @param response response from server.
     */
    protected void fireStatusReceived(String response) {
        boolean val = PopException.debugEnabled;
        Vector snapshot = new Vector();
        PopStatusEvent event = new PopStatusEvent(this, response);
        synchronized (this) {
            snapshot = (Vector) listeners.clone();
        }

        int i = 0;
        while (i < snapshot.size()) {
            PopListener pl = (PopListener) snapshot.elementAt(i);
            pl.statusReceived(event);
            ++i;
            if (val) {
                break;
            }
        }
    }

    /**
     * APOP authentication is performed if APOP mode is set.
     *
     * @param greeting the greeting from the POP3 server.
     */
    protected void authenticateApop(String greeting)
        throws PopException {
        if (greeting == null) {
            throw
                new PopException(messages[22]);
        }
        int start = greeting.indexOf("");
        int end = greeting.indexOf("", start);
        try {
            String digestBuffer = greeting.substring(start, end + 1);
            MD5 md5 = new MD5(digestBuffer + password);
            synchronized (this) {
                sendCommand(messages[23] + username + " "
                            + md5.getHash());
            }
        } catch (IndexOutOfBoundsException e) {
            throw
                new PopException(messages[22]);
        }
    }

    /**
     * Login in a standard login fashion.
     *
     * @param greeting ignored
     */
    protected void login(String greeting)
        throws PopException {
        try {
            synchronized (this) {
                sendCommand(messages[9] + username);
                sendCommand(messages[8] + password);
            }
        } catch (Exception e) {
            throw
                new PopException(messages[7]);
        }
    }

    /**
     * Method readLine accepts an InputStream and reads until a LF or the end
     * of the stream is encountered, skipping CR characters, and returns the
     * String that has been built.
     *
     * @param in Stream to be read.
     * @return String read in.
     */
    protected String readLine(InputStream in)
        throws IOException {
        boolean flag = PopException.debugEnabled;
        int val = 0;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        while ((val = in.read()) != LF && val != -1) {
            if (val != CR) {
                os.write((byte) val);
                if (flag) {
                    break;
                }
            }
        }
        return os.toString();
    }

    /**
     * Accept a POP3 multi-line String and perform dot-unstuffing on it.
     *
     * @param bytes original byte array.
     * @return byte array with dots unstuffed.
     */
    private static byte[] unstuffDots(byte[] bytes) {
        boolean flag = PopException.debugEnabled;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int prePrevByte = -1;
        int prevByte = -1;
        int nextByte = -1;
        boolean afterCrLf = false;
        int i = 0;
        while (i < bytes.length) {
            byte b = bytes[i];
            nextByte = b;
            current:
            {
                if (nextByte != DOT) {
                    afterCrLf = false;
                    bos.write(b);
                } else {
                    if (prevByte == LF && prePrevByte == CR) {
                        afterCrLf = true;
                        bos.write(b);
                        if (!flag) {
                            break current;
                        }
                    }
                    if (prevByte == DOT) {
                        if (afterCrLf) {
                            // the doubled dot after a line start is dropped
                            afterCrLf = false;
                            if (!flag) {
                                break current;
                            }
                        }
                        afterCrLf = false;
                        bos.write(b);
                        if (!flag) {
                            break current;
                        }
                    }
                    afterCrLf = false;
                    bos.write(b);
                    if (flag) {
                        afterCrLf = false;
                        bos.write(b);
                    }
                }
            }
            prePrevByte = prevByte;
            prevByte = nextByte;
            ++i;
            if (flag) {
                break;
            }
        }

        return bos.toByteArray();
    }

    private static char[] xorChars(String enc) {
        char[] chars = enc.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 55;
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        int i = 0;
        char[] result = chars;
        for (int length = chars.length; length > i; ++i) {
            switch (i % 5) {
                case 0:
                    result[i] ^= 28;
                    break;
                case 1:
                    result[i] ^= 22;
                    break;
                case 2:
                    result[i] ^= 52;
                    break;
                case 3:
                    result[i] ^= 34;
                    break;
                default:
                    result[i] ^= 55;
            }
        }
        return new String(result).intern();
    }
}
