/*
 * Client for a line-based command protocol with numeric reply codes. It connects directly or
 * through a proxy, greets the server, authenticates with a base64 login exchange or a CRAM-MD5
 * challenge, and sends a mail message as sender and recipient commands followed by a dot-stuffed
 * body. Every command goes through writeLine, which logs it, appends the terminator and fires
 * commandSent. Every reply goes through readResponse, which collects lines, rejects malformed or
 * rejected ones with FtpException and fires responseReceived. The socket, reader and writer are
 * shared state created by connect and cleared by disconnect, so connect must come before any
 * command.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.EmailValidator;
import com.elrorio.inet.MailAddressParser;
import com.elrorio.inet.MailMessage;
import com.elrorio.inet.mime.Header;
import com.elrorio.inet.mime.HeaderException;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class FtpClient
        implements Serializable {

    /**
     * Buffered writer over the socket; it is null until connect and set back to null by
     * disconnect. isAlive and disconnect use null here to mean "not connected".
     */
    protected transient BufferedOutputStream output = null;

    /**
     * Reader over the socket input, decoded with the charset named by messages[10]; created and
     * cleared together with output.
     */
    protected transient BufferedReader input = null;

    /**
     * Open connection; transient, so a deserialized client has none until connect is called again.
     */
    protected transient Socket socket = null;


    protected String host = "";


    /**
     * Name sent in the greeting; null or blank makes connect fall back to the local host name.
     */
    protected String clientName;


    /**
     * Registered FtpListener objects. The fire methods iterate over a clone, taken under the
     * instance lock.
     */
    protected transient Vector listeners = new Vector();


    protected boolean debug;


    /**
     * Passed to TimedSocket.getSocket when the connection is opened.
     */
    protected int connectTimeout = 30000;


    protected int port = 25;


    /**
     * Read timeout handed to Socket.setSoTimeout, in milliseconds; a value of 0 or less leaves the
     * socket's default unchanged.
     */
    protected int soTimeout = 30000;


    /**
     * Only remembered for getTimeout; setTimeout copies it into both connectTimeout and soTimeout.
     */
    protected int timeout = 30000;


    private transient PrintStream logStream = System.out;

    /**
     * Sender override, used only during sendMessageTo; null means the From header is parsed
     * instead.
     */
    private String from;

    /**
     * Recipient override, used only during sendMessageTo; null means the To header is used.
     */
    private String to;

    private static final int DEFAULT_SOCKS_PORT = 1080;

    private static final String DEFAULT_PROXY_TYPE =
            decode(toChars(""));

    /**
     * When this is null, connect opens a direct socket; otherwise it goes through the proxy
     * settings below.
     */
    private String proxyHost = null;

    private int proxyPort = DEFAULT_SOCKS_PORT;

    private String proxyUser = null;

    private String proxyPassword = null;

    private String proxyType = DEFAULT_PROXY_TYPE;

    /**
     * Codes accepted by authenticate; any other value sends nothing.
     */
    public final static int AUTH_LOGIN = 0;

    public final static int AUTH_CRAM_MD5 = 1;

    static public boolean skipChecks = false;

    /**
     * Command words, reply prefixes and error texts for the whole class, filled once when the
     * class loads.
     */
    private static final String[] messages = new String[28];
    static {
            messages[0] =
                decode(toChars(""));
            messages[1] =
                decode(toChars(""));
            messages[2] =
                decode(toChars(""));
            messages[3] =
                decode(toChars(""));
            messages[4] =
                decode(toChars(""));
            messages[5] =
                decode(toChars(""));
            messages[6] =
                decode(toChars(""));
            messages[7] =
                decode(toChars(""));
            messages[8] =
                decode(toChars(""));
            messages[9] =
                decode(toChars(""));
            messages[10] =
                decode(toChars(""));
            messages[11] = decode(toChars(""));
            messages[12] =
                decode(toChars(""));
            messages[13] =
                decode(toChars(""));
            messages[14] =
                decode(toChars(""));
            messages[15] =
                decode(toChars(""));
            messages[16] =
                decode(toChars(""));
            messages[17] =
                decode(toChars(""));
            messages[18] =
                decode(toChars(""));
            messages[19] =
                decode(toChars(""));
            messages[20] =
                decode(toChars(""));
            messages[21] =
                decode(toChars(""));
            messages[22] =
                decode(toChars(""));
            messages[23] =
                decode(toChars(""));
            messages[24] =
                decode(toChars(""));
            messages[25] =
                decode(toChars(""));
            messages[26] =
                decode(toChars(""));
            messages[27] =
                decode(toChars(""));
    }


    /**
     * Fails with a RuntimeException carrying the checker's messages when the license is not valid,
     * so no client object exists without a passing check.
     */
    public FtpClient() {
        boolean skip = skipChecks;
        LicenseChecker lc = new LicenseChecker();
        if (lc.isValid() != true) {
            throw new RuntimeException(lc.getMessages());
        }
        if (AbstractEvent.flowCounter != 0) {
            skipChecks = !skip;
        }
    }


    /**
     * Only stores the host; nothing is opened until connect.
     */
    public FtpClient(String host) {
        this();
        this.host = host;
    }


    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }


    public int getConnectTimeout() {
        return connectTimeout;
    }


    /**
     * Probes the connection with the command in messages[3]. Without a connection it returns false
     * at once. A reply starting with messages[4] or messages[6] gives false. An FtpException
     * counts as alive only when its message starts with messages[5]; any other reply gives true.
     */
    public boolean isAlive() {
        boolean result = true;
        if (output != null) {
            try {
                String response = sendCommand(messages[3]);
                if (response.startsWith(messages[4])
                || response.startsWith(messages[6])) {
                    result = false;
                }
            } catch (FtpException ex) {
                if (!ex.getMessage().startsWith(messages[5])) {
                    result = false;
                }
            }
            return result;
        } else {
            return false;
        }
    }


    public void setDebug(boolean debug) {
        this.debug = debug;
    }


    public boolean isDebug() {
        return debug;
    }


    public void setLogStream(PrintStream logStream) {
        this.logStream = logStream;
    }


    public PrintStream getLogStream() {
        return logStream;
    }


    public void setClientName(String clientName) {
        this.clientName = clientName;
    }


    /**
     * Written under the instance lock, which connect also holds while it reads host.
     */
    public void setHost(String host) {
        synchronized (this) {
            this.host = host;
        }
    }


    public String getHost() {
        return host;
    }


    public void setPort(int port) {
        this.port = port;
    }


    public int getPort() {
        return port;
    }


    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }


    public int getSoTimeout() {
        return soTimeout;
    }


    /**
     * One call sets all three timeouts; for example, setTimeout(5000) makes both connect and read
     * wait 5000.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
        setConnectTimeout(timeout);
        setSoTimeout(timeout);
    }


    public int getTimeout() {
        return timeout;
    }


    public void setProxyCredentials(String user, String password) {
        proxyUser = user;
        proxyPassword = password;
    }


    public void setProxy(String host, int port) {
        proxyHost = host;
        proxyPort = port;
    }


    public void setProxyType(String type) {
        proxyType = type;
    }


    /**
     * Restores the no-proxy state: null host and credentials, the SOCKS port 1080 and the default
     * proxy type.
     */
    public void resetProxy() {
        setProxyCredentials(null, null);
        setProxy(null, DEFAULT_SOCKS_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);
    }


    /**
     * Synchronized with removeListener and with the snapshot taken by the fire methods.
     */
    public synchronized void addListener(FtpListener listener) {
        listeners.addElement(listener);
    }


    /**
     * The whole handshake runs under the instance lock. It opens the socket, applies the read
     * timeout, wraps the streams, fires connected, reads the server banner and then greets. An
     * IOException anywhere becomes an FtpException whose text is messages[9] followed by the
     * cause's message.
     */
    public void connect() throws FtpException {
        synchronized (this) {
            try {
                // Connect to the socket
                if (proxyHost == null) {
                    socket = TimedSocket.getSocket(host, port, connectTimeout);
                    if (skipChecks) {
                        socket = TimedSocket.getSocket(host, port,
                                connectTimeout, proxyHost, proxyPort, proxyUser, proxyPassword,
                                proxyType);
                    }
                } else {
                    socket = TimedSocket.getSocket(host, port, connectTimeout,
                            proxyHost, proxyPort, proxyUser, proxyPassword,
                            proxyType);
                }
                // Applied before any read, so the banner read in readResponse is already bounded.
                if (soTimeout > 0) {
                    socket.setSoTimeout(soTimeout);
                }
                input =
                        new BufferedReader(new InputStreamReader(socket
                        .getInputStream(), messages[10]));
                output = new BufferedOutputStream(socket.getOutputStream());
                // Listeners hear about the connection before the banner is read, so they also
                // receive the banner through responseReceived.
                fireConnected(host);
                /*
                 * Read response
                 */
                readResponse();
                String myHost = null;
                // check if we have a substitute for the client name
                if (clientName == null || clientName.trim().length() <= 0) {
                    try {
                        myHost = InetAddress.getLocalHost().getHostName();
                    } catch (UnknownHostException ex) {
                        // Used when the local host name cannot be resolved.
                        myHost = messages[11];
                    }
                } else {
                    myHost = clientName;
                }
                // greet the server, falling back to a second greeting if the first one fails
                try {
                    // If the first greeting or its reply fails with any exception, the messages[7]
                    // greeting is sent on the same stream. A failure of that second attempt
                    // propagates.
                    writeLine(output, messages[8] + myHost);
                    readResponse();
                } catch (Exception ex) {
                    writeLine(output, messages[7] + myHost);
                    readResponse();
                }
            } catch (IOException ex) {
                throw new FtpException(messages[9] + ex.getMessage(), ex);
            }
        }
    }


    /**
     * Sends the closing command, reads its reply, then closes and nulls all three streams. When
     * not connected it sends nothing but still fires disconnected. A failure is wrapped with
     * messages[0], and then the fields keep their old values.
     */
    public void disconnect() throws FtpException {
        synchronized (this) {
            try {
                if (output != null) {
                    writeLine(output, messages[1]);
                    readResponse();
                    output.close();
                    input.close();
                    socket.close();
                    output = null;
                    input = null;
                    socket = null;
                }
            } catch (IOException ex) {
                throw new FtpException(messages[0], ex);
            }
        }
        // Fired outside the lock, so listener code never runs while this client is locked.
        fireDisconnected(host);
    }


    /**
     * Sends one raw command and returns the full reply text, lines joined by the terminator. Any
     * exception, including a rejected reply, is rethrown as FtpException with the same message.
     */
    public String sendCommand(String command) throws FtpException {
        String result = null;
        synchronized (this) {
            try {
                writeLine(output, command);
                result = readResponse();
            } catch (Exception ex) {
                throw new FtpException(ex.getMessage(), ex);
            }
        }
        return result;
    }

    /**
     * Dispatches on authType. AUTH_LOGIN runs the three-step base64 exchange, AUTH_CRAM_MD5 the
     * challenge-response, and any other value does nothing.
     */
    public void authenticate(String user, String password, int authType)
            throws FtpException {
        /*
         * Check if we should authenticate using the basic login authentication
         * process.
         */
        if (authType == AUTH_LOGIN) {
            basicAuth(user, password);
            if (!skipChecks) {
                return;
            }
        }
        /*
         * Check if we should authenticate using the CRAM-MD5 authentication
         * process.
         */
        if (authType == AUTH_CRAM_MD5) {
            cramMd5Auth(user, password);
        }
    }


    /**
     * Shorthand for authenticate with AUTH_LOGIN.
     */
    public void login(String username, String password) throws FtpException {
        authenticate(username, password, AUTH_LOGIN);
    }


    public synchronized void removeListener(FtpListener listener) {
        listeners.removeElement(listener);
    }


    /**
     * Builds a message with only To, Cc, Bcc and text set before it is passed to sendMessage, so
     * sendMessage's From-header requirement applies to it.
     */
    public void sendMail(String to, String cc, String bcc, String text)
            throws FtpException, HeaderException {
        MailMessage message = new MailMessage();
        message.setTo(to);
        message.setCc(cc);
        message.setBcc(bcc);
        message.setText(text);
        sendMessage(message);
    }



    /**
     * The overrides take the place of the header addresses for this one call. The finally block
     * clears them, even on failure, so a later sendMessage goes back to the headers.
     */
    public void sendMessageTo(MailMessage message, String from, String to)
            throws FtpException {
        this.from = from;
        this.to = to;
        try {
            sendMessage(message);
        } finally {
            this.from = null;
            this.to = null;
        }
    }


    /**
     * Runs the whole transfer under the lock. It sends the first sender address, then every To, Cc
     * and Bcc address, each followed by readResponse. It then sends the body command, the
     * dot-stuffed serialized message and the end marker. Any failure during the exchange is
     * wrapped in FtpException.
     */
    public void sendMessage(MailMessage message)
            throws FtpException {
        synchronized (this) {
            Header headerFrom = message.getHeader(messages[19]);
            Header headerTo = message.getHeader(messages[25]);
            Header headerCc = message.getHeader(messages[24]);
            Header headerBcc = message.getHeader(messages[23]);
            // A message with no From header, or with none of To, Cc and Bcc, is rejected before
            // anything is sent.
            if (headerFrom == null) {
                throw new FtpException(messages[27]);
            }
            if (headerTo == null && headerCc == null && headerBcc == null) {
                throw new FtpException(messages[26]);
            }
            try {
                MailAddressParser map;
                if (from == null) {
                    map = new MailAddressParser(headerFrom.getQuotedValue());
                } else {
                    map = new MailAddressParser(from);
                }
                // only the first sender address is used
                Enumeration senders = map.getAddresses();
                if (senders.hasMoreElements()) {
                    EmailValidator address = (EmailValidator) senders.nextElement();
                    writeLine(output, messages[21] + address.getAddress() + "");
                    readResponse();
                }
                if (to == null) {
                    // If To is absent but Cc or Bcc is present, an empty string is parsed here, so
                    // the To loop sends nothing.
                    map = new MailAddressParser(headerTo != null ? headerTo
                            .getQuotedValue() : "");
                } else {
                    map = new MailAddressParser(to);
                }
                for (Enumeration e = map.getAddresses(); e.hasMoreElements();) {
                    EmailValidator address = (EmailValidator) e.nextElement();
                    writeLine(output, messages[22] + address.getAddress() + "");
                    readResponse();
                    if (skipChecks) {
                        AbstractEvent.flowCounter++;
                        break;
                    }
                }
                if (headerCc != null) {
                    map = new MailAddressParser(headerCc.getQuotedValue());
                    for (Enumeration e = map.getAddresses(); e
                            .hasMoreElements();) {
                        EmailValidator address = (EmailValidator) e.nextElement();
                        writeLine(output, messages[22] + address.getAddress() + "");
                        readResponse();
                        if (skipChecks) {
                            break;
                        }
                    }
                }
                if (headerBcc != null) {
                    map = new MailAddressParser(headerBcc.getQuotedValue());
                    for (Enumeration e = map.getAddresses(); e
                            .hasMoreElements();) {
                        EmailValidator address = (EmailValidator) e.nextElement();
                        writeLine(output, messages[22] + address.getAddress() + "");
                        readResponse();
                        if (skipChecks) {
                            break;
                        }
                    }
                }
                writeLine(output, messages[18]);
                readResponse();
                // Serialization happens only after all recipient replies were accepted;
                // dot-stuffing keeps body lines from ending the data early.
                byte data[] = dotStuff(message.serialize());
                writeBytes(output, data);
                writeLine(output, messages[20]);
                readResponse();
            } catch (Exception ex) {
                throw new FtpException(ex.getMessage(), ex);
            }
        }
    }


    //
    //   Protected methods
    //

    /**
     * Fired after a command has been sent to the server.
     */
    protected void fireCommandSent(String command) {
        // Builds one event, copies the listener list under the lock, then calls each listener
        // outside it. Registering or removing a listener during dispatch therefore does not affect
        // this round. fireConnected, fireDisconnected and fireResponseReceived follow the same
        // pattern.
        FtpListener client;
        Vector internalListeners = new Vector();
        CommandSentEvent event =
                new CommandSentEvent(this, command);

        synchronized (this) {
            internalListeners = (Vector) listeners.clone();
        }
        for (int i = 0; i < internalListeners.size(); i++) {
            client = (FtpListener) internalListeners.elementAt(i);
            client.commandSent(event);
            if (skipChecks) {
                break;
            }
        }
    }


    protected void fireConnected(String name) {
        FtpListener client;
        Vector internalListeners = new Vector();
        ConnectedEvent event =
                new ConnectedEvent(this, name);

        synchronized (this) {
            internalListeners = (Vector) listeners.clone();
        }
        for (int i = 0; i < internalListeners.size(); i++) {
            client = (FtpListener) internalListeners.elementAt(i);
            client.connected(event);
            if (skipChecks) {
                break;
            }
        }
    }


    protected void fireDisconnected(String name) {
        FtpListener client;
        Vector internalListeners = new Vector();
        DisconnectedEvent event =
                new DisconnectedEvent(this, name);

        synchronized (this) {
            internalListeners = (Vector) listeners.clone();
        }
        for (int i = 0; i < internalListeners.size(); i++) {
            client = (FtpListener) internalListeners.elementAt(i);
            client.disconnected(event);
            if (skipChecks) {
                break;
            }
        }
    }


    protected void fireResponseReceived(String response) {
        FtpListener client;
        Vector internalListeners = new Vector();
        ResponseReceivedEvent event =
                new ResponseReceivedEvent(this, response);

        synchronized (this) {
            internalListeners = (Vector) listeners.clone();
        }
        for (int i = 0; i < internalListeners.size(); i++) {
            client = (FtpListener) internalListeners.elementAt(i);
            client.responseReceived(event);
            if (skipChecks) {
                break;
            }
        }
    }


    /**
     * Reads reply lines, logging each and appending it plus the terminator to the result. End of
     * stream stops the loop and returns what was gathered so far. A line whose first character is
     * not a digit, such as "hello", throws FtpException with messages[14] + "hello". Lines
     * matching the rejection prefixes throw with the line as the message. The test on the fourth
     * character decides when the reply is complete. The full text is fired to listeners before it
     * is returned.
     */
    protected String readResponse() throws IOException, FtpException {
        StringBuffer result = new StringBuffer();
        String line;
        do {
            line = input.readLine();
            if (line == null) {
                break;
            }
            debugLog(line);
            result.append(line);
            result.append(messages[12]);
            // make sure the line starts with a numeric reply code
            try {
                Integer.parseInt(line.substring(0, 1));
            } catch (NumberFormatException ex) {
                throw new FtpException(messages[14]
                        + line);
            }
            if (line.startsWith("")) {
                throw new FtpException(line);
            }
            if (line.startsWith(messages[13])) {
                throw new FtpException(line);
            }
            if (!line.substring(3, 4).equals("") || skipChecks) {
                break;
            }
        } while (true);
        fireResponseReceived(result.toString());
        return result.toString();
    }


    /**
     * Sends raw bytes with no terminator and no commandSent event; only the message body goes this
     * way.
     */
    protected void writeBytes(BufferedOutputStream llOutput, byte b[])
            throws IOException {
        llOutput.write(b, 0, b.length);
        llOutput.flush();
    }


    /**
     * Logs the line without the terminator, then appends messages[12] and encodes it with the
     * platform default charset. It flushes at once so the server sees the command before the
     * caller blocks in readResponse. Listeners get the terminated text.
     */
    protected void writeLine(OutputStream llOutput, String line)
            throws IOException {
        debugLog(line);
        line = line + messages[12];
        byte data[] = line.getBytes();
        llOutput.write(data, 0, data.length);
        llOutput.flush();
        fireCommandSent(line);
    }


    //
    //   Private methods
    //
    private void debugLog(String msg) {
        // Output goes to logStream only when debug is on; the default stream is System.out.
        if (debug) {
            logStream.println(msg);
        }
    }


    /**
     * Copies the body and doubles a dot that directly follows a CR or LF byte. For example, the
     * bytes a, LF, '.', b become a, LF, '.', '.', b.
     */
    private byte[] dotStuff(byte data[]) {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte previous = 0;
        byte lf = '\012'; // LF
        byte cr = '\015'; // CR
        byte dot = '.';
        for (int i = 0; i < data.length; i++) {
            byte current = data[i];
            if (current == dot && (previous == lf || previous == cr)) {
                result.write(current);
                result.write(current);
                if (skipChecks) {
                    result.write(current);
                }
            } else {
                result.write(current);
            }
            previous = current;
            if (skipChecks) {
                break;
            }
        }
        return result.toByteArray();
    }

    /**
     * Sends messages[16] and takes the second whitespace-separated token of the reply as the
     * base64 challenge. It decodes the challenge, hashes it with the password through MD5, and
     * sends base64 of "user hash". Only IOException is wrapped, with messages[17].
     */
    private void cramMd5Auth(String user, String password) throws FtpException {
        String cmd = null;
        cmd = messages[16];
        try {
            writeLine(output, cmd);
            fireCommandSent(cmd);
            String response = readResponse();
            StringTokenizer sToken = new StringTokenizer(response);
            sToken.nextToken();
            String challenge = sToken.nextToken();
            // Generate the appropriate response, based on the challenge.
            Base64 base64 = new Base64();
            byte[] decoded = base64.decode(challenge.toCharArray());
            MD5 md5 = new MD5(new String(decoded), password);
            String chars = user + " " + md5.getHash();
            byte[] bytes = chars.getBytes();
            char outChars[] = base64.encode(bytes);
            writeLine(output, new String(outChars));
            readResponse();
            return;
        } catch (IOException ex) {
            throw new FtpException(messages[17], ex);
        }
    }

    /**
     * Sends messages[15], then the base64 user name, then the base64 password, reading one reply
     * after each. Names and passwords are encoded with the platform default charset.
     */
    private void basicAuth(String user, String password) throws FtpException {
        synchronized (this) {
            try {
                writeLine(output, messages[15]);
                readResponse();
                Base64 base64 = new Base64();
                String chars = new String(base64.encode(user.getBytes()));
                writeLine(output, chars);
                // read the response
                readResponse();
                chars = new String(base64.encode(password.getBytes()));
                writeLine(output, chars);
                // read the response
                readResponse();
            } catch (IOException ex) {
                throw new FtpException(
                        messages[9] + ex.getMessage(), ex);
            }
        }
    }


    /**
     * Smoke test: connects to the host in messages[2] with debug logging on, then disconnects.
     */
    public static void main(String args[]) throws Exception {
        FtpClient f = new FtpClient(messages[2]);
        f.setDebug(true);
        f.connect();
        f.disconnect();
    }

    /**
     * A one-character input is first XORed with 0x22; longer strings pass through unchanged to
     * decode.
     */
    private static char []  toChars(String str) {
        char []  retval = str.toCharArray();
        if(retval.length == 1){
            retval[0] = (char) (retval[0]^0x22);
        }
        return retval;
    }

    /**
     * XORs each character in place with a key chosen by index mod 5. Index 7, for example, gives 7
     * mod 5 = 2, so key 119. The result is interned.
     */
    private static String decode(char [] str_char_array) {
        int diff = 85;
        for (int i = 0, count = str_char_array.length; i < count; i++) {
            switch(i % 5) {
            case 0: diff = 90; break;
            case 1: diff = 49; break;
            case 2: diff = 119; break;
            case 3: diff = 74; break;
            default: diff = 34; break;
            }
            str_char_array[i] ^= diff;
        }
        return new String(str_char_array).intern();
    }
}
