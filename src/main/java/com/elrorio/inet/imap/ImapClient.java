package com.elrorio.inet.imap;

import com.elrorio.inet.MailMessage;
import com.elrorio.inet.mime.Header;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * An <code>IMAP</code> mail client.
 */
public class ImapClient implements Serializable {
    /**
     * Main socket connection for transfer.
     */
    protected transient BufferedInputStream inputStream;
    protected transient BufferedOutputStream outputStream;
    /**
     * Collection used to hold all object interested in session
     * notification events.
     */
    protected transient Vector listeners = new Vector();
    /**
     * The currently selected Folder.
     */
    protected String selectedFolder = "";
    /**
     * The IMAP host.
     */
    protected String host = "";
    /**
     * The IMAP password to use.
     */
    protected String password = "";
    /**
     * The IMAP user to use.
     */
    protected String username = "";
    /**
     * The security mode.
     */
    protected int securityMode = 0;
    /**
     * The IMAP connection timeout.
     */
    protected int connectTimeout = 30000;
    /**
     * The IMAP port to use.
     */
    protected int port = 143;
    /**
     * The IMAP socket read timeout.
     */
    protected int soTimeout = 30000;
    /**
     * The overall IMAP timeout.
     */
    protected int timeout = 30000;
    /**
     * Stream used to dump logging messages to.
     */
    private transient PrintStream debugStream = System.out;
    private transient Socket socket;
    /**
     * The logging flag.
     */
    private boolean debug = false;
    private boolean autoExpunge;
    private int tagCounter = 0;
    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_TYPE;
    private String proxyHost = null;
    private int proxyPort = DEFAULT_PROXY_PORT;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyType = DEFAULT_PROXY_TYPE;
    private final static byte CR = '\r';
    private final static byte LF = '\n';
    public final static int ACCESS_READ_ONLY = 0;
    public final static int ACCESS_READ_WRITE = 1;
    public final static int FLAG_OP_REPLACE = 0;
    public final static int FLAG_OP_ADD = 1;
    public final static int FLAG_OP_REMOVE = 2;
    private final static String[] FLAG_OPERATIONS;
    public final static int FLAG_SEEN = 0;
    public final static int FLAG_ANSWERED = 1;
    public final static int FLAG_FLAGGED = 2;
    public final static int FLAG_DELETED = 3;
    public final static int FLAG_DRAFT = 4;
    public final static int FLAG_RECENT = 5;
    private final static String[] FLAG_NAMES;
    private final static String LINE_TERMINATOR;
    private static final String[] MESSAGES;

    static {
        String[] s = new String[49];
        LINE_TERMINATOR = xorDecode(toXorChars(""));
        DEFAULT_PROXY_TYPE = xorDecode(toXorChars(""));
        s[0] = xorDecode(toXorChars(""));
        s[1] = xorDecode(toXorChars(""));
        s[2] = xorDecode(toXorChars(""));
        s[3] = xorDecode(toXorChars(""));
        s[4] = xorDecode(toXorChars(""));
        s[5] = xorDecode(toXorChars(""));
        s[6] = xorDecode(toXorChars(""));
        s[7] = xorDecode(toXorChars(""));
        s[8] = xorDecode(toXorChars(""));
        s[9] = xorDecode(toXorChars(""));
        s[10] = xorDecode(toXorChars(""));
        s[11] = xorDecode(toXorChars(""));
        s[12] = xorDecode(toXorChars(""));
        s[13] = xorDecode(toXorChars(""));
        s[14] = xorDecode(toXorChars(""));
        s[15] = xorDecode(toXorChars(""));
        s[16] = xorDecode(toXorChars(""));
        s[17] = xorDecode(toXorChars(""));
        s[18] = xorDecode(toXorChars(""));
        s[19] = xorDecode(toXorChars(""));
        s[20] = xorDecode(toXorChars(""));
        s[21] = xorDecode(toXorChars(""));
        s[22] = xorDecode(toXorChars(""));
        s[23] = xorDecode(toXorChars(""));
        s[24] = xorDecode(toXorChars(""));
        s[25] = xorDecode(toXorChars(""));
        s[26] = xorDecode(toXorChars(""));
        s[27] = xorDecode(toXorChars(""));
        s[28] = xorDecode(toXorChars(""));
        s[29] = xorDecode(toXorChars(""));
        s[30] = xorDecode(toXorChars(""));
        s[31] = xorDecode(toXorChars(""));
        s[32] = xorDecode(toXorChars(""));
        s[33] = xorDecode(toXorChars(""));
        s[34] = xorDecode(toXorChars(""));
        s[35] = xorDecode(toXorChars(""));
        s[36] = xorDecode(toXorChars(""));
        s[37] = xorDecode(toXorChars(""));
        s[38] = xorDecode(toXorChars(""));
        s[39] = xorDecode(toXorChars(""));
        s[40] = xorDecode(toXorChars(""));
        s[41] = xorDecode(toXorChars(""));
        s[42] = xorDecode(toXorChars(""));
        s[43] = xorDecode(toXorChars(""));
        s[44] = xorDecode(toXorChars(""));
        s[45] = xorDecode(toXorChars(""));
        s[46] = xorDecode(toXorChars(""));
        s[47] = xorDecode(toXorChars(""));
        s[48] = xorDecode(toXorChars(""));
        MESSAGES = s;
        FLAG_OPERATIONS = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
        FLAG_NAMES = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
    }

    /**
     * Creates a new IMAP client.
     */
    public ImapClient() {
        LicenseChecker checker = new LicenseChecker();
        if (!checker.isValid()) {
            throw new RuntimeException(checker.getMessages());
        }
    }

    /**
     * Creates a new IMAP client with the specified host, username
     * and password.
     *
     * @param host     the IMAP host to connect with.
     * @param username the IMAP username to connect with.
     * @param password the IMAP password to connect with.
     */
    public ImapClient(String host, String username, String password) {
        this();
        this.host = host;
        this.username = username;
        setPassword(password);
    }

    public void setSecurityMode(int securityMode) {
        boolean b = ImapException.flag;
        switch (securityMode) {
            case 0:
                this.securityMode = securityMode;
                if (b) {
                    return;
                }
                break;
            case 1:
                this.securityMode = securityMode;
                if (!b) {
                    return;
                }
                break;
        }
        this.securityMode = 0;
    }

    public int getSecurityMode() {
        return this.securityMode;
    }

    /**
     * Set the connection timeout for this IMAP session.
     *
     * @param connectTimeout Timeout in milliseconds
     */
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * Get the connection time out for this IMAP session.
     *
     * @return the connection timeout in milliseconds.
     */
    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    /**
     * Determine if session has been established already.
     *
     * @return true is session exists, false if not
     */
    public boolean isConnected() {
        return this.inputStream != null;
    }

    /**
     * Specify whether activating debug tracing via the client
     * library.
     *
     * @param newDebug true is client should enable debug tracing
     */
    public void setDebug(boolean newDebug) {
        this.debug = newDebug;
    }

    /**
     * Retrieve the debug tracing flag value.  This tells us
     * whether debug tracing via the client library is activated.
     *
     * @return true is client has enabled debug tracing
     */
    public boolean isDebug() {
        return this.debug;
    }

    /**
     * Set the PrintStream used for debugging.
     *
     * @param newDebugStream The PrintStream.
     */
    public void setDebugStream(PrintStream newDebugStream) {
        this.debugStream = newDebugStream;
    }

    /**
     * Get the PrintStream used for debugging.
     *
     * @return debugStream The PrintStream.
     */
    public PrintStream getDebugStream() {
        return debugStream;
    }

    /**
     * Activates or deactivates marking each fetched message as deleted.
     */
    public void setAutoExpunge(boolean autoExpunge) {
        this.autoExpunge = autoExpunge;
    }

    /**
     * @return true if fetched messages are marked as deleted
     * @see #setAutoExpunge
     */
    public boolean isAutoExpunge() {
        return autoExpunge;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return this.host;
    }

    /**
     * Lists all folder names for the current session.
     *
     * @return an Enumeration of folder names for the current session.
     *         The objects contained in the Enumeration are Strings object of folder names.
     * @throws com.elrorio.inet.imap.ImapException if any server replies indicate an
     *                                            error condition, or if a connection problem occurs.
     */
    public Enumeration listFolderNames()
            throws ImapException {
        boolean b = ImapException.flag;
        Vector folderNames = new Vector();
        String results = sendCommand(MESSAGES[33]);
        StringTokenizer tokens = new StringTokenizer(results, LINE_TERMINATOR);
        String token;
        while (tokens.hasMoreTokens()) {
            token = tokens.nextToken();
            if (token != null && token.length() > 10) {
                folderNames.addElement(token.substring(10));
            }
            if (b) {
                break;
            }
        }
        return folderNames.elements();
    }

    /**
     * Lists the status of all folders for the current session.
     *
     * @return an <code>Enumeration</code> of IMAP folders for the current
     *         session.
     * @throws com.elrorio.inet.imap.ImapException if any server replies indicate an
     *                                            error condition, or if a connection problem occurs.
     */
    public Enumeration listFolders()
            throws ImapException {
        return listMatchingFolders((String) null, (String) null);
    }

    /**
     * List the folders using the supplied reference and pattern arguments.
     *
     * @param reference Reference name.
     * @param pattern   Mailbox name, with or without wildcards (RFC3501 6.3.8)
     */
    public Enumeration listMatchingFolders(String reference, String pattern)
            throws ImapException {
        boolean b = ImapException.flag;
        String token = "";
        Vector folderNames = new Vector();
        if (reference == null || reference.length() == 0) {
            reference = MESSAGES[32];
        }
        if (pattern == null || pattern.length() == 0) {
            pattern = "";
        }
        String results = sendCommand(MESSAGES[31] + reference + " " + pattern);
        StringTokenizer tokens = new StringTokenizer(results, LINE_TERMINATOR);
        while (tokens.hasMoreElements()) {
            token = tokens.nextToken();
            if (token.endsWith("")) {
                char[] tc = token.toCharArray();
                int nameEnd = -1;
                // - 2 to skip past terminating "
                for (int i = tc.length - 2; i > 0; i--) {
                    if (tc[i] == '"') {
                        nameEnd = i;
                        break;
                    }
                    if (b) {
                        break;
                    }
                }
                // Name is wrapped in quotations
                token = token.substring(nameEnd + 1, token.length() - 1);
            } else {
                // When it's not a quoted string, it's a single token
                token = token.substring(token.lastIndexOf(" ")).trim();
            }
            if (token.startsWith("") && token.endsWith("")) {
                token = token.substring(1, token.lastIndexOf(""));
            }
            folderNames.addElement(token);
            if (b) {
                break;
            }
        }
        return folderNames.elements();
    }

    /**
     * Fetches a message.
     *
     * @param index the index of the message. It is 1 based, not 0 based.
     * @return the fetched message.
     */
    public MailMessage fetchMessage(int index)
            throws ImapException {
        boolean b = ImapException.flag;
        MailMessage message = null;
        String line;
        String tag;
        int octets;
        synchronized (this) {
            int counter = 0;
            tag = "" + tagCounter++;
            String command = tag + " " + MESSAGES[35] + index + MESSAGES[34];
            try {
                // Make sure io streams are open
                if (!isConnected()) {
                    throw new ImapException(MESSAGES[6]);
                }
                // Execute command
                outputStream.write((command + LINE_TERMINATOR).getBytes());
                outputStream.flush();
                fireCommandSent(command);
                logLine(MESSAGES[2] + command);
                // Verify results
                line = readLine(inputStream);
                logLine(MESSAGES[7] + line);
                if (line.startsWith(tag + MESSAGES[1]) ||
                        line.startsWith(tag + MESSAGES[3])) {
                    throw new ImapException(line);
                }
                // Retrieve data with given tag
                while (!line.startsWith(MESSAGES[37] + index + MESSAGES[36])) {
                    line = readLine(inputStream);
                    logLine(MESSAGES[7] + line);
                    if (b) {
                        break;
                    }
                }
                // The literal size is enclosed in braces
                int octetsStart = line.indexOf('{');
                octets = Integer.parseInt(line.substring(octetsStart + 1, line.indexOf('}', octetsStart)));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                for (int i = 0; i < octets; i++, counter++) {
                    baos.write((byte) inputStream.read());
                    if (counter != 0 && counter % 1024 == 0) {
                        fireProgress(index, (long) counter, (long) octets);
                    }
                    if (b) {
                        break;
                    }
                }
                // Need 100% progress
                fireProgress(index, (long) octets, (long) octets);
                message = new MailMessage(baos.toByteArray());
                fireMessageReceived(message);
                // Get data
                do {
                    line = readLine(inputStream);
                } while (!line.startsWith(tag + MESSAGES[5]));
                logLine(MESSAGES[7] + line);
                fireReplyReceived(line);
                // If auto-expunge is set, mark the message as deleted
                if (this.autoExpunge == true) {
                    markDeleted(index);
                }
            } catch (Exception ex) {
                throw new ImapException(ex.getMessage(), ex);
            }
        }
        if (AbstractEvent.counter != 0) {
            ImapException.flag = !b;
        }
        return message;
    }

    /**
     * Gets the count of messages in the current folder.
     *
     * @return the count of messages in the current folder.
     * @throws com.elrorio.inet.imap.ImapException if any server replies indicate an
     *                                            error condition, or if a connection problem occurs.
     */
    public int getMessageCount()
            throws ImapException {
        int messages = -1;
        String commandName = MESSAGES[24];
        String commandArgs = quoteArgument(selectedFolder) + MESSAGES[23];
        synchronized (this) {
            String results = sendCommand(commandName + " " + commandArgs);
            results = extractBetweenParens(commandName, results);
            if (results != null) {
                messages = Integer.parseInt(results.substring(results.indexOf(' ') + 1));
            }
            return messages;
        }
    }

    /**
     * Retrieves only the bodyparts specified.
     *
     * @param index    The index of the message.  It is 1 based, not
     *                 0 based.
     * @param partName a <code>String</code> value, the name of the part.
     * @return the matching part, or null if none matches.
     * @throws com.elrorio.inet.imap.ImapException if any server replies indicate an
     *                                            error condition, or if a connection problem occurs.
     */
    public Header findEntryByName(int index, String partName)
            throws ImapException {
        Header part = null;
        String matchName;
        if (partName == null) {
            throw new ImapException(MESSAGES[25] + partName);
        }
        matchName = partName.toLowerCase();
        Enumeration parts = fetchParts(index);
        while (parts.hasMoreElements()) {
            Header thisPart = (Header) parts.nextElement();
            if (thisPart.getName().toLowerCase().equals(matchName)) {
                part = thisPart;
                break;
            }
        }
        return part;
    }

    /**
     * Retrieves ONLY all the bodyparts of the message and not the
     * other parts, attribute, envelope, etc.
     *
     * @param index The index of the message.  It is 1 based, not
     *              0 based.
     * @return the body parts.
     * @throws com.elrorio.inet.imap.ImapException if any server replies indicate an
     *                                            error condition, or if a connection problem occurs.
     */
    public Enumeration fetchParts(int index)
            throws ImapException {
        boolean b = ImapException.flag;
        String line;
        String tag;
        int octets;
        Enumeration enumeration;
        synchronized (this) {
            tag = "" + tagCounter++;
            String command = tag + MESSAGES[41] + index + MESSAGES[40];
            int counter = 0;
            MailMessage message = null;
            try {
                // Make sure io streams are open
                if (!isConnected()) {
                    throw new ImapException(MESSAGES[6]);
                }
                // Execute command
                outputStream.write((command + LINE_TERMINATOR).getBytes());
                outputStream.flush();
                fireCommandSent(command);
                logLine(MESSAGES[2] + command);
                // Verify results
                line = readLine(inputStream);
                logLine(MESSAGES[7] + line);
                if (line.startsWith(tag + MESSAGES[1]) ||
                        line.startsWith(tag + MESSAGES[3])) {
                    throw new ImapException(line);
                }
                // Retrieve data with given tag
                while (!line.startsWith(MESSAGES[37] + index + MESSAGES[36])) {
                    line = readLine(inputStream);
                    logLine(MESSAGES[7] + line);
                    if (b) {
                        break;
                    }
                }
                // The literal size is enclosed in braces
                int octetsStart = line.indexOf('{');
                octets = Integer.parseInt(line.substring(octetsStart + 1, line.indexOf('}', octetsStart)));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                for (int i = 0; i < octets; i++, counter++) {
                    baos.write((byte) inputStream.read());
                    if (b) {
                        break;
                    }
                }
                message = new MailMessage(baos.toByteArray());
                // Get remaining data
                do {
                    line = readLine(inputStream);
                } while (!line.startsWith(tag + MESSAGES[5]));
                logLine(MESSAGES[7] + line);
                fireReplyReceived(line);
            } catch (Exception ex) {
                throw new ImapException(ex.getMessage(), ex);
            }
            enumeration = message.getParts();
        }
        return enumeration;
    }

    /**
     * Performs any arbitrary IMAP search.  For more, see the RFC.
     *
     * @param searchCriteria the search criteria string for the search.
     * @return the set of Uids for this search, or null if none matched.
     * @throws com.elrorio.inet.imap.ImapException if any server replies indicate an
     *                                            error condition, or if a connection problem occurs.
     */
    public int[] searchMessages(String searchCriteria)
            throws ImapException {
        boolean b = ImapException.flag;
        int[] uidSet = null;
        String results;
        Vector uidVector = new Vector();
        synchronized (this) {
            results = sendCommand(MESSAGES[27] + searchCriteria);
            // Parse the numbers that follow the first token of the result line
            int start = results.indexOf(MESSAGES[26]);
            int end = results.indexOf(LINE_TERMINATOR, start);
            StringTokenizer st = new StringTokenizer(results.substring(start, end));
            st.nextToken();
            while (st.hasMoreTokens()) {
                uidVector.add(new Integer(st.nextToken()));
                if (b) {
                    break;
                }
            }
            if (uidVector.size() != 0) {
                uidSet = new int[uidVector.size()];
            }
            for (int i = 0; i < uidVector.size(); i++) {
                uidSet[i] = ((Integer) uidVector.elementAt(i)).intValue();
                if (b) {
                    break;
                }
            }
            return uidSet;
        }
    }

    /**
     * Gets one message entry.
     *
     * @param messageIndex the message index.  1-based.
     * @return a MessageEntry
     * @throws com.elrorio.inet.imap.ImapException if any server replies indicate an
     *                                            error condition, or if a connection problem occurs.
     */
    public MessageEntry fetchMessageEntry(int messageIndex)
            throws ImapException {
        String flags = sendCommand(MESSAGES[35] + messageIndex + MESSAGES[42]);
        MailMessage message = fetchMessage(messageIndex);
        return new MessageEntry(message, messageIndex, flags);
    }

    /**
     * Get the messages as mail messages.
     *
     * @return set of <code>MailMessage</code> objects.
     * @throws com.elrorio.inet.imap.ImapException if any server replies indicate an
     *                                            error condition, or if a connection problem occurs.
     */
    public Enumeration fetchMessages(int[] uidSet)
            throws ImapException {
        boolean b = ImapException.flag;
        Vector messageVector = new Vector();
        Enumeration enumeration;
        synchronized (this) {
            if (uidSet != null) {
                for (int i = 0; i < uidSet.length; i++) {
                    messageVector.add(fetchMessage(uidSet[i]));
                    if (b) {
                        break;
                    }
                }
            }
            enumeration = messageVector.elements();
        }
        return enumeration;
    }

    /**
     * Fetch all messages matching the search criteria.  The search criteria must be valid in the IMAP
     * specification.  If no messages match, then an empty enumeration is returned.
     *
     * @param searchCriteria the search criteria string for the search.
     * @return set of MailMessage objects
     * @throws com.elrorio.inet.imap.ImapException if any server replies indicate an
     *                                            error condition, or if a connection problem occurs.
     */
    public Enumeration fetchMatchingMessages(String searchCriteria)
            throws ImapException {
        int[] uids = searchMessages(searchCriteria);
        return fetchMessages(uids);
    }

    /**
     * Get all messages within the folder.  If no messages exist in the folder, then an empty enumeration is returned.
     *
     * @return a list of <code>MailMessage</code> objects.
     * @throws com.elrorio.inet.imap.ImapException if any server replies indicate an
     *                                            error condition, or if a connection problem occurs.
     */
    public Enumeration fetchAllMessages()
            throws ImapException {
        boolean b = ImapException.flag;
        Vector messages = new Vector();
        synchronized (this) {
            int messageCount = getMessageCount();
            for (int i = 1; i <= messageCount; i++) {
                messages.addElement(fetchMessage(i));
                if (b) {
                    break;
                }
            }
            return messages.elements();
        }
    }

    /**
     * Get the MessageEntry objects for the specified message numbers.
     *
     * @param uidSet the message numbers.
     * @return list of <code>MessageEntry</code> objects.
     * @throws com.elrorio.inet.imap.ImapException if any server replies indicate an error
     *                                            condition
     */
    public Enumeration fetchMessageEntries(int[] uidSet)
            throws ImapException {
        boolean b = ImapException.flag;
        Vector messageVector = new Vector();
        Enumeration enumeration;
        synchronized (this) {
            if (uidSet != null) {
                for (int i = 0; i < uidSet.length; i++) {
                    messageVector.add(fetchMessageEntry(uidSet[i]));
                    if (b) {
                        break;
                    }
                }
            }
            enumeration = messageVector.elements();
        }
        return enumeration;
    }

    /**
     * Get all MessageEntry objects that match the search criteria.  The search criteria must be valid
     * in the IMAP specification.  If no such messages/flags match, then an empty enumeration is returned.
     *
     * @param searchCriteria the search criteria string for the search.
     * @return list of <code>MessageEntry</code> objects.
     * @throws com.elrorio.inet.imap.ImapException if any server replies indicate an error
     *                                            condition.
     */
    public Enumeration fetchMatchingEntries(String searchCriteria)
            throws ImapException {
        int[] uids = searchMessages(searchCriteria);
        return fetchMessageEntries(uids);
    }

    /**
     * Get all MessageEntry objects within the folder.  If there are no messages,
     * then an empty <code>Enumeration</code> is returned.
     *
     * @return list of <code>MessageEntry</code> objects.
     * @throws com.elrorio.inet.imap.ImapException if any server replies indicate an error
     *                                            condition.
     */
    public Enumeration fetchAllMessageEntries()
            throws ImapException {
        boolean b = ImapException.flag;
        Vector messages = new Vector();
        synchronized (this) {
            int messageCount = getMessageCount();
            for (int i = 1; i <= messageCount; i++) {
                messages.addElement(fetchMessageEntry(i));
                if (b) {
                    break;
                }
            }
            return messages.elements();
        }
    }

    /**
     * Shortcut for <code>searchMessages()</code>.<p>
     *
     * @return the set of messages.
     * @throws com.elrorio.inet.imap.ImapException if any server replies indicate an
     *                                            error condition, or if a connection problem occurs.
     */
    public int[] searchAll()
            throws ImapException {
        return searchMessages(MESSAGES[19]);
    }

    /**
     * Shortcut for fetchMessages(searchAll()) which gets all the ids and returns them together.
     *
     * @return set of <code>MailMessage</code> objects.
     * @throws com.elrorio.inet.imap.ImapException if any server replies indicate an
     *                                            error condition, or if a connection problem occurs.
     */
    public Enumeration fetchAllIds()
            throws ImapException {
        return fetchMessages(searchAll());
    }

    /**
     * Get the entire mailbox as a set of <code>MessageEntry</code>
     * objects.
     *
     * @return the set of <code>MessageEntry</code> objects.
     * @throws com.elrorio.inet.imap.ImapException if the server replies indicate an error
     *                                            condition
     */
    public Enumeration fetchAllEntriesByIds()
            throws ImapException {
        return fetchMessageEntries(searchAll());
    }

    /**
     * Specifies the authorizing password for the IMAP session.
     *
     * @param password the IMAP password for authentication
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Set the IMAP port number that the client will connect.
     *
     * @param newPort The IMAP port number.
     */
    public void setPort(int newPort) {
        this.port = newPort;
    }

    /**
     * Get the IMAP port number that the client will connect.
     *
     * @return The IMAP port number.
     */
    public int getPort() {
        return port;
    }

    /**
     * Set the socket timeout.
     *
     * @param newSoTimeout Timeout in milliseconds.
     */
    public void setSoTimeout(int newSoTimeout) {
        this.soTimeout = newSoTimeout;
    }

    /**
     * Get the socket timeout.
     *
     * @return The timeout in milliseconds.
     */
    public int getSoTimeout() {
        return soTimeout;
    }

    /**
     * Set all time out values for the IMAP session
     *
     * @param newTimeout value (in milliseconds)
     */
    public void setTimeout(int newTimeout) {
        this.timeout = newTimeout;
        setConnectTimeout(newTimeout);
        setSoTimeout(newTimeout);
    }

    /**
     * Get all time out values for the IMAP session
     *
     * @return timeout value (in milliseconds)
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Gets the size of a single message in bytes.
     *
     * @param index the index of the message.  1 based, not 0 based.
     * @return The size of the message in bytes.
     * @throws com.elrorio.inet.imap.ImapException if any server replies indicate an
     *                                            error condition, or if a connection problem occurs.
     */
    public int getMessageSize(int index)
            throws ImapException {
        try {
            String results = sendCommand(MESSAGES[29] + index);
            StringTokenizer tokens = new StringTokenizer(results);
            tokens.nextToken();
            tokens.nextToken();
            return Integer.parseInt(tokens.nextToken());
        } catch (Exception ex) {
            throw new ImapException(ex.getMessage(), ex);
        }
    }

    /**
     * Gets the unique id the server keeps for a message of the selected folder.
     *
     * @param index the index of the message.  1 based, not 0 based.
     * @return the message's UID.
     * @throws com.elrorio.inet.imap.ImapException if any server replies indicate an
     *                                            error condition, or if a connection problem occurs.
     */
    public int getUid(int index)
            throws ImapException {
        try {
            String results = sendCommand(MESSAGES[35] + index + " (UID)");
            StringTokenizer tokens = new StringTokenizer(extractBetweenParens("UID", results));
            tokens.nextToken();
            return Integer.parseInt(tokens.nextToken());
        } catch (Exception ex) {
            throw new ImapException(ex.getMessage(), ex);
        }
    }

    /**
     * Get multiple message sizes in one IMAP command.
     *
     * @param indexStart The index of the start message.  1 based, not
     *                   0 based.
     * @param indexEnd   The index of the end message.  1 based, not
     *                   0 based.
     * @return The list of INTs of the sizes of the messages in bytes in
     *         the order of the specified range.
     * @throws com.elrorio.inet.imap.ImapException if any server replies indicate an
     *                                            error condition, or if a connection problem occurs.
     */
    public int[] getMessageSizes(int indexStart, int indexEnd)
            throws ImapException {
        boolean b = ImapException.flag;
        try {
            String results = sendCommand(MESSAGES[29] + indexStart + "" + indexEnd);
            StringTokenizer tokens = new StringTokenizer(results);
            Vector sizes = new Vector();
            tokens.nextToken();
            tokens.nextToken();
            while (tokens.hasMoreElements()) {
                sizes.addElement(new Integer(tokens.nextToken()));
                if (b) {
                    break;
                }
            }
            int[] array = new int[sizes.size()];
            for (int i = 0; i < sizes.size(); i++) {
                array[i] = ((Integer) sizes.elementAt(i)).intValue();
                if (b) {
                    break;
                }
            }
            return array;
        } catch (Exception ex) {
            throw new ImapException(ex.getMessage(), ex);
        }
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    /**
     * Retrieves the authorizing username for the IMAP session.
     *
     * @return the IMAP username for authentication
     */
    public String getUsername() {
        return username;
    }

    /**
     * Set the IMAP user to connect to the host with.
     *
     * @param newUser The IMAP user.
     */
    public void setUsername(String newUser) {
        this.username = newUser;
    }

    /**
     * Add a listeners that wants to receive session messages.
     *
     * @param listener object desiring session events
     */
    public synchronized void addListener(ImapListener listener) {
        listeners.addElement(listener);
    }

    /**
     * Set the proxy user and password.
     *
     * @param user     The user name.
     * @param password The password.
     */
    public void setProxyCredentials(String user, String password) {
        this.proxyUser = user;
        this.proxyPassword = password;
    }

    /**
     * Set the proxy host and port.
     *
     * @param proxyHost The proxy host name.
     * @param proxyPort The port.
     */
    public void setProxy(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    /**
     * Resets all proxy settings back to defaults.
     */
    public void resetProxy() {
        setProxyCredentials(null, null);
        setProxy(null, DEFAULT_PROXY_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);
    }

    /**
     * Appends a set of MailMessage objects to the given folder
     *
     * @param folderName the name of the folder
     * @param messages   a list of MailMessage objects
     * @throws com.elrorio.inet.imap.ImapException
     *          when an error occurs during the command execution.
     */
    public void appendMessages(String folderName, Enumeration messages)
            throws ImapException {
        boolean b = ImapException.flag;
        synchronized (this) {
            while (messages.hasMoreElements()) {
                appendMessage(folderName, (MailMessage) messages.nextElement());
                if (b) {
                    break;
                }
            }
        }
    }

    /**
     * Appends a MailMessage object to the given folder.
     *
     * @param folderName  the name of the folder to append to.
     * @param mailMessage the MailMessage to append
     * @throws com.elrorio.inet.imap.ImapException
     *          when an error occurs during the command execution.
     */
    public void appendMessage(String folderName, MailMessage mailMessage)
            throws ImapException {
        StringBuffer results = new StringBuffer();
        String response = "";
        String tag = "" + tagCounter++;
        String quotedFolderName = quoteArgument(folderName);
        try {
            byte[] data = mailMessage.serialize();
            String command = tag + " " + MESSAGES[47] + quotedFolderName + MESSAGES[48] + data.length + "";
            outputStream.write((command + LINE_TERMINATOR).getBytes());
            outputStream.flush();
            logLine(MESSAGES[2] + command);
            fireCommandSent(command);
            response = readLine(inputStream);
            results.append(response + LINE_TERMINATOR);
            if (response.startsWith(tag + MESSAGES[1]) ||
                    response.startsWith(tag + MESSAGES[3])) {
                throw new ImapException(response);
            }
            logLine(MESSAGES[7] + response);
            outputStream.write(data);
            outputStream.write(LINE_TERMINATOR.getBytes());
            outputStream.flush();
            response = readLine(inputStream);
            results.append(response + LINE_TERMINATOR);
            if (response.startsWith(tag + MESSAGES[1]) ||
                    response.startsWith(tag + MESSAGES[3])) {
                throw new ImapException(response);
            }
            logLine(MESSAGES[7] + response);
            fireReplyReceived(results.toString());
        } catch (Exception ex) {
            throw new ImapException(ex.getMessage(), ex);
        }
    }

    /**
     * Establish a session with the IMAP mail server.  It is necessary to connect to the IMAP server first before
     * carrying any operations against it.
     *
     * @throws com.elrorio.inet.imap.ImapException
     *          failed to create
     *          a session with the IMAP host
     */
    public void connect()
            throws ImapException {
        boolean b = ImapException.flag;
        String line;
        synchronized (this) {
            if (isConnected()) {
                throw new ImapException(MESSAGES[43] + host + "" + port);
            }
            try {
                if (proxyHost == null) {
                    socket = TimedSocket.getSocket(host, port, connectTimeout);
                    if (b) {
                        socket = TimedSocket.getSocket(host, port, connectTimeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
                    }
                } else {
                    socket = TimedSocket.getSocket(host, port, connectTimeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
                }
                if (this.soTimeout > 0) {
                    socket.setSoTimeout(this.soTimeout);
                }
                this.inputStream = new BufferedInputStream(socket.getInputStream());
                this.outputStream = new BufferedOutputStream(socket.getOutputStream());
                fireResponseReceived(host);
            } catch (UnknownHostException uhEx) {
                throw new ImapException(MESSAGES[45] + host, uhEx);
            } catch (IOException ioe) {
                throw new ImapException(ioe.toString(), ioe);
            }
            try {
                line = readLine(inputStream);
                logLine(MESSAGES[7] + line);
                if (securityMode == 1) {
                    authenticateCramMd5();
                    if (b) {
                        login();
                    }
                } else {
                    login();
                }
                sendCommand(MESSAGES[46]);
                this.selectedFolder = MESSAGES[44];
            } catch (IOException ioe) {
                throw new ImapException(ioe.getMessage(), ioe);
            } catch (ImapException ie) {
                try {
                    socket.close();
                } catch (IOException ignore) {
                }
                this.inputStream = null;
                this.outputStream = null;
                this.socket = null;
                throw ie;
            }
        }
    }

    /**
     * Disconnects a session with the IMAP mail server.  It is necessary to
     * disconnect to the IMAP server to complete the action.  Standard procedure is:
     * <p/>
     * <p>
     * connect to IMAP;<br/>
     * ...do some operations such as flag seen, storing, etc...<br/>
     * disconnect from IMAP.<br/>
     * </p>
     *
     * @throws com.elrorio.inet.imap.ImapException failed to disconnect
     *                                            a session with the IMAP host
     */
    public void disconnect()
            throws ImapException {
        if (isConnected()) {
            try {
                sendCommand(MESSAGES[11]);
                sendCommand(MESSAGES[10]);
                socket.close();
            } catch (IOException e) {
            } finally {
                this.inputStream = null;
                this.outputStream = null;
                this.socket = null;
                fireDisconnected(host);
            }
        }
    }

    /**
     * Expunge all messages marked as deleted.
     *
     * @throws com.elrorio.inet.imap.ImapException if an error occurs
     * @see #markDeleted
     */
    public void expunge()
            throws ImapException {
        sendCommand(MESSAGES[12]);
    }

    /**
     * Creates a folder on the mail server.
     *
     * @param folderName the name of the folder to create.
     * @throws com.elrorio.inet.imap.ImapException
     *          when an error occurs during the
     *          command execution.
     */
    public void createFolder(String folderName)
            throws ImapException {
        sendCommand(MESSAGES[39] + quoteArgument(folderName));
    }

    /**
     * Deletes a folder on the mail server.
     *
     * @param folderName the name of the folder to delete.
     * @throws com.elrorio.inet.imap.ImapException
     *          when an error occurs during the
     *          command execution.
     */
    public void deleteFolder(String folderName)
            throws ImapException {
        sendCommand(MESSAGES[28] + quoteArgument(folderName));
    }

    /**
     * Marks the message signified by that index as deleted for the
     * currently selected folder.  It does not physically delete the
     * message.
     *
     * @param index the index of the message.  1 based, not 0 based.
     * @throws com.elrorio.inet.imap.ImapException if any server replies indicate an
     *                                            error condition, or if a connection problem occurs.
     * @see #selectFolder
     */
    public void markDeleted(int index)
            throws ImapException {
        storeFlagsForMessage(index, FLAG_OP_ADD, FLAG_DELETED);
    }

    /**
     * Marks a range of messages as deleted.
     *
     * @param startIndex The starting id.
     * @param endIndex   The ending id.
     * @throws com.elrorio.inet.imap.ImapException when an error occurs during the
     *                                            command execution.
     */
    public void markDeletedRange(int startIndex, int endIndex)
            throws ImapException {
        storeFlags(startIndex, endIndex, FLAG_OP_ADD, FLAG_DELETED);
    }

    /**
     * Renames a folder on the mail server.
     *
     * @param oldName the current name of the folder
     * @param newName the new name of the folder
     * @throws com.elrorio.inet.imap.ImapException
     *          when an error occurs during the
     *          command execution.
     */
    public void renameFolder(String oldName, String newName)
            throws ImapException {
        sendCommand(MESSAGES[30] + quoteArgument(oldName) + " " + quoteArgument(newName));
    }

    /**
     * Selects a folder on the mail server.
     *
     * @param folderName the name of the folder to select.
     * @throws com.elrorio.inet.imap.ImapException
     *          when an error occurs during the
     *          command execution.
     */
    public void selectFolder(String folderName)
            throws ImapException {
        synchronized (this) {
            sendCommand(MESSAGES[38] + quoteArgument(folderName));
            this.selectedFolder = folderName;
        }
    }

    /**
     * Stores the flag for this message.  If the flag operation or the flag id is not
     * valid, an Exception is thrown.  Valid operations are FLAG_OP_REPLACE, FLAG_OP_ADD
     * and FLAG_OP_REMOVE.  Valid flags are FLAG_SEEN, etc.
     *
     * @param index         the index of the message.  1 based, not 0 based.
     * @param flagOperation the flag operation to configure the messages, such as
     *                      FLAG_OP_REPLACE, FLAG_OP_ADD...
     * @param flag          the flag to store.  Valid flags are FLAG_SEEN, etc.
     * @throws com.elrorio.inet.imap.ImapException
     *                                            when an invalid flag is passed, or if the folder is not open.
     */
    public void storeFlagsForMessage(int index, int flagOperation, int flag)
            throws ImapException {
        storeFlags(index, index, flagOperation, flag);
    }

    /**
     * Configures an entire range set of flags to be added to a set of messages.  The
     * messages have to be in a sequence set, in-order, and be in ascending order.
     * Valid flag operations include replacing the flag, adding a flag to an existing
     * flag, and removing a flag.
     *
     * @param startIndex    the starting id.
     * @param endIndex      the ending id.
     * @param flagOperation the id of the flag operation to perform.
     * @param flag          the id of the flag.
     * @throws com.elrorio.inet.imap.ImapException when an error occurs during the
     *                                            command execution.
     */
    public void storeFlags(int startIndex, int endIndex, int flagOperation, int flag)
            throws ImapException {
        StringBuffer command = new StringBuffer();
        if (startIndex > endIndex) {
            throw new ImapException(MESSAGES[16]);
        } else {
            appendRange:
            {
                if (startIndex == endIndex) {
                    command.append(MESSAGES[14] + startIndex);
                    if (!ImapException.flag) {
                        break appendRange;
                    }
                }
                command.append(MESSAGES[14] + startIndex + "" + endIndex);
            }
        }
        try {
            command.append(" " + FLAG_OPERATIONS[flagOperation]);
        } catch (ArrayIndexOutOfBoundsException ex) {
            throw new ImapException(MESSAGES[18] + flagOperation + MESSAGES[15]);
        }
        try {
            command.append(MESSAGES[13] + FLAG_NAMES[flag] + "");
        } catch (ArrayIndexOutOfBoundsException ex) {
            throw new ImapException(MESSAGES[17] + flag + MESSAGES[15]);
        }
        sendCommand(command.toString());
    }

    /**
     * Send a custom command that is valid within the IMAP protocol.
     *
     * @param customCommand the command to send.
     * @return the command results.
     * @throws com.elrorio.inet.imap.ImapException if any server replies indicate an
     *                                            error condition, or if a connection problem occurs.
     */
    public String sendCommand(String customCommand)
            throws ImapException {
        StringBuffer results = new StringBuffer();
        String error = null;
        String tag = "" + tagCounter++;
        String taggedCommand = tag + " " + customCommand;
        synchronized (this) {
            if (!isConnected()) {
                throw new ImapException(MESSAGES[6]);
            }
            // Execute command and retrieve data
            try {
                outputStream.write((taggedCommand + LINE_TERMINATOR).getBytes());
                outputStream.flush();
            } catch (IOException ioe) {
                throw new ImapException(ioe.getMessage(), ioe);
            }
            fireCommandSent(taggedCommand);
            logLine(MESSAGES[2] + taggedCommand);
            String line;
            try {
                line = readLine(inputStream);
                if (line.startsWith(tag + MESSAGES[1]) || line.startsWith(tag + MESSAGES[3])) {
                    error = line;
                }
                results.append(line);
                results.append(LINE_TERMINATOR);
                logLine(MESSAGES[7] + line);
            } catch (IOException ioe) {
                throw new ImapException(ioe.getMessage(), ioe);
            }
            if (error != null) {
                throw new ImapException(error);
            }
            while (!line.startsWith(tag + MESSAGES[5]) && !line.trim().equals("")) {
                try {
                    line = readLine(inputStream);
                    logLine(MESSAGES[7] + line);
                    if (!line.startsWith(tag + MESSAGES[5])) {
                        results.append(line);
                        results.append(LINE_TERMINATOR);
                    }
                } catch (IOException e3) {
                    throw new ImapException(MESSAGES[0] + e3.toString());
                }
            }
            fireReplyReceived(results.toString());
            return results.toString();
        }
    }

    /**
     * This performs the login with the username and password.
     *
     * @throws com.elrorio.inet.imap.ImapException if any server replies indicate an
     *                                            error condition, or if a connection problem occurs.
     */
    protected void login()
            throws ImapException {
        sendCommand(MESSAGES[9] + quoteString(username) + " " + quoteString(password));
    }

    /**
     * Authenticates using the CRAM-MD5 method.  If the server does not
     * support CRAM-MD5 then an exception is thrown.  This has to be
     * invoked after just connecting and before login.
     *
     * @throws com.elrorio.inet.imap.ImapException if authentication fails, or CRAM-MD5 is not supported, or
     *                                            the connection is not open.
     */
    protected void authenticateCramMd5()
            throws ImapException {
        boolean b = ImapException.flag;
        StringBuffer results = new StringBuffer();
        String error = null;
        String tag = "" + tagCounter++;
        String taggedCommand = tag + " " + MESSAGES[8];
        synchronized (this) {
            if (!isConnected()) {
                throw new ImapException(MESSAGES[6]);
            }
            // Execute command and retrieve data
            try {
                outputStream.write((taggedCommand + LINE_TERMINATOR).getBytes());
                outputStream.flush();
            } catch (IOException ioe) {
                throw new ImapException(ioe.getMessage(), ioe);
            }
            fireCommandSent(taggedCommand);
            logLine(MESSAGES[2] + taggedCommand);
            String line;
            try {
                String challenge = readLine(inputStream);
                if (challenge.startsWith(tag + MESSAGES[1]) || challenge.startsWith(tag + MESSAGES[3])) {
                    error = challenge;
                }
                logLine(MESSAGES[7] + challenge);
                // Got a timestamp, hash it and send back
                StringTokenizer tokens = new StringTokenizer(challenge);
                tokens.nextToken(); // get rid of +
                String base64 = tokens.nextToken(); // get timestamp in BASE64
                // BASE64 decode, MD5 hash secret, and then put into
                // <username> <MD5-hash> separated by space, and then BASE64 again.
                Base64 base64Translator = new Base64();
                byte[] timestampData = base64Translator.decode(base64.toCharArray());
                // Calculate MD5
                MD5 md5 = new MD5(new String(timestampData), password);
                char[] responseBase64 =
                        base64Translator.encode((username + " " + md5.getHash()).getBytes());
                String rsp = new String(responseBase64);
                logLine(MESSAGES[2] + rsp);
                // Send back to the imap server
                outputStream.write((rsp + LINE_TERMINATOR).getBytes());
                outputStream.flush();
                line = readLine(inputStream);
                logLine(line);
                if (line.startsWith(tag + MESSAGES[1]) || line.startsWith(tag + MESSAGES[3])) {
                    error = line;
                }
            } catch (IOException ioe) {
                throw new ImapException(MESSAGES[4], ioe);
            }
            if (error != null) {
                throw new ImapException(error);
            }
            while (!line.startsWith(tag + MESSAGES[5])) {
                try {
                    line = readLine(inputStream);
                    logLine(MESSAGES[7] + line);
                    results.append(line);
                    results.append(LINE_TERMINATOR);
                } catch (IOException e3) {
                    throw new ImapException(MESSAGES[0] + e3.toString());
                }
            }
            fireReplyReceived(results.toString());
        }
        if (b) {
            AbstractEvent.counter = ++AbstractEvent.counter;
        }
    }

    /**
     * Remove a listener from the listeners list.
     *
     * @param listener object desiring session events
     */
    public synchronized void removeListener(ImapListener listener) {
        listeners.removeElement(listener);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Helper Methods
    //

    /**
     * Write a line of text to a debug stream.
     *
     * @param message The text.
     */
    protected void logLine(String message) {
        boolean b = ImapException.flag;
        if (debug) {
            if (message.indexOf(MESSAGES[22]) != -1 && message.startsWith(MESSAGES[20])) {
                StringTokenizer tokens = new StringTokenizer(message);
                if (tokens.countTokens() == 5) {
                    String tag = tokens.nextToken();
                    String login = tokens.nextToken();
                    String user = tokens.nextToken();
                    String hiddenPassword = tokens.nextToken();
                    debugStream.println(tag + " " + login + " " + user + " " + hiddenPassword + MESSAGES[21]);
                    if (b) {
                        debugStream.println(message);
                    }
                } else {
                    this.debugStream.println(message);
                }
                if (!b) {
                    return;
                }
            }
            this.debugStream.println(message);
        }
    }

    /**
     * Builds an IMAPClientEvent and sends it to all interested listeners.
     *
     * @param detail detailed message about this session
     */
    protected void fireCommandSent(String detail) {
        boolean b = ImapException.flag;
        Vector thisListeners = new Vector();
        CommandSentEvent event = new CommandSentEvent(this, detail);
        int i = 0;
        synchronized (this) {
            thisListeners = (Vector) listeners.clone();
            i = 0;
        }
        while (i < thisListeners.size()) {
            ((ImapListener) thisListeners.elementAt(i)).commandSent(event);
            i++;
            if (b) {
                break;
            }
        }
    }

    /**
     * Builds an IMAPClientEvent and sends it to all interested listeners.
     *
     * @param eventMessage message about this session
     */
    protected void fireResponseReceived(String eventMessage) {
        boolean b = ImapException.flag;
        Vector thisListeners = new Vector();
        ResponseEvent event = new ResponseEvent(this, eventMessage);
        int i = 0;
        synchronized (this) {
            thisListeners = (Vector) listeners.clone();
            i = 0;
        }
        while (i < thisListeners.size()) {
            ((ImapListener) thisListeners.elementAt(i)).responseReceived(event);
            i++;
            if (b) {
                break;
            }
        }
    }

    /**
     * Builds an IMAPClientEvent and sends it to all interested listeners.
     *
     * @param eventMessage detailed message about this session
     */
    protected void fireDisconnected(String eventMessage) {
        boolean b = ImapException.flag;
        Vector thisListeners = new Vector();
        DisconnectEvent event = new DisconnectEvent(this, eventMessage);
        int i = 0;
        synchronized (this) {
            thisListeners = (Vector) listeners.clone();
            i = 0;
        }
        while (i < thisListeners.size()) {
            ((ImapListener) thisListeners.elementAt(i)).disconnected(event);
            i++;
            if (b) {
                break;
            }
        }
    }

    /**
     * Builds an ProgressEvent and sends it to all interested listeners.
     *
     * @param index   the index of the message.  1 based, not 0 based.
     * @param current number of bytes processed
     * @param max     max number of bytes to process
     */
    protected void fireProgress(int index, long current, long max) {
        boolean b = ImapException.flag;
        Vector thisListeners = new Vector();
        ProgressEvent e = new ProgressEvent(this, index, current, max);
        int i = 0;
        synchronized (this) {
            thisListeners = (Vector) listeners.clone();
            i = 0;
        }
        while (i < thisListeners.size()) {
            ((ImapListener) thisListeners.elementAt(i)).progress(e);
            i++;
            if (b) {
                break;
            }
        }
    }

    /**
     * Builds an MessageReceivedEvent and sends it to all interested listeners.
     *
     * @param message the message that was received
     */
    protected void fireMessageReceived(MailMessage message) {
        boolean b = ImapException.flag;
        Vector thisListeners = new Vector();
        MessageReceivedEvent event = new MessageReceivedEvent(this, message);
        int i = 0;
        synchronized (this) {
            thisListeners = (Vector) listeners.clone();
            i = 0;
        }
        while (i < thisListeners.size()) {
            ((ImapListener) thisListeners.elementAt(i)).messageReceived(event);
            i++;
            if (b) {
                break;
            }
        }
    }

    /**
     * Builds an ReplyEvent and sends it to all interested listeners.
     *
     * @param reply message about this session
     */
    protected void fireReplyReceived(String reply) {
        boolean b = ImapException.flag;
        Vector thisListeners = new Vector();
        ReplyEvent event = new ReplyEvent(this, reply);
        int i = 0;
        synchronized (this) {
            thisListeners = (Vector) listeners.clone();
            i = 0;
        }
        while (i < thisListeners.size()) {
            ((ImapListener) thisListeners.elementAt(i)).replyReceived(event);
            i++;
            if (b) {
                break;
            }
        }
    }

    /**
     * Reads lines from a given socket connection.
     *
     * @param inputStream the connection objected used to read data from the connection
     * @return String
     * @throws java.io.IOException When unable to read from socket
     */
    protected static String readLine(InputStream inputStream)
            throws IOException {
        boolean b = ImapException.flag;
        int b_byte;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while ((b_byte = inputStream.read()) != LF && b_byte != -1) {
            if (b_byte == CR) {
                continue;
            }
            baos.write((byte) b_byte);
            if (b) {
                break;
            }
        }
        return baos.toString();
    }

    /**
     * If the data contains the given word, extracts the text between the first
     * opening parenthesis and the next closing parenthesis.
     * <p/>
     * Parentheses are often used in IMAP commands to enclose additional
     * details about the command.
     *
     * @param firstWord - The first word to look for
     * @param data      - The line of text that contains parentheses
     * @return String
     */
    private static String extractBetweenParens(String firstWord, String data) {
        int a, b;
        String token;
        token = null;
        if (data.indexOf(firstWord) != -1) {
            a = data.indexOf('(');
            b = data.indexOf(')', a + 1);
            if (a != -1 && b > a) {
                token = data.substring(a + 1, b);
            }
        }
        return token;
    }

    /**
     * Quotes the folderName as an IMAP quoted string (see {@link #quoteString}).
     *
     * @param folderName the name of the folder.
     * @return the same folderName but quoted.
     * @throws com.elrorio.inet.imap.ImapException if the name contains a line break or NUL character.
     */
    private static String quoteArgument(String folderName)
            throws ImapException {
        return quoteString(folderName);
    }

    /**
     * Formats a value as an IMAP quoted string, escaping backslashes and
     * double quotes.  Line breaks and NUL characters cannot appear in a
     * quoted string and are rejected.
     *
     * @param value the value to quote.
     * @return the quoted value.
     * @throws com.elrorio.inet.imap.ImapException if the value contains a line break or NUL character.
     */
    private static String quoteString(String value)
            throws ImapException {
        String text = String.valueOf(value);
        StringBuffer buffer = new StringBuffer(text.length() + 2);
        buffer.append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == CR || c == LF || c == 0) {
                throw new ImapException("Invalid character in quoted argument");
            }
            if (c == '"' || c == '\\') {
                buffer.append('\\');
            }
            buffer.append(c);
        }
        buffer.append('"');
        return buffer.toString();
    }

    private static char[] toXorChars(String str) {
        char[] c = str.toCharArray();
        if (c.length == 1) {
            c[0] = (char) (c[0] ^ 0x4a);
        }
        return c;
    }

    private static String xorDecode(char[] c) {
        char[] chars = c;
        for (int i = 0, len = chars.length; i < len; i++) {
            c[i] = (char) (c[i] ^ (key(i)));
        }
        return (new String(chars)).intern();
    }

    private static int key(int i) {
        switch (i % 5) {
            case 0:
                return 0x3a;
            case 1:
                return 0x37;
            case 2:
                return 0x7b;
            case 3:
                return 0x48;
            default:
                return 0x4a;
        }
    }

}
