/*
 * Drives an expect-style conversation over a ConnectionSession. Each request builds an
 * ExpectSession holding the text to send, the pattern to wait for, and the client's current
 * separator, regex, buffer and encoding settings, then queues it on the SessionDispatcher. The
 * client sleeps in a loop until that session reports done or abort() sets the shared aborted flag.
 * A failed session surfaces as RequestException; otherwise the received text is returned and the
 * dispatcher's sessions are cleared. Most methods synchronize on the client, so one request runs
 * at a time.
 */
package com.elrorio.inet.expect;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

public class ExpectClient {

    /**
     * Used as both trigger and pattern in runSession and as the awaited pattern in expect; it must
     * not be null, because ExpectSession rejects a null pattern with IllegalArgumentException.
     */
    private String defaultLabel = "";
    private String lineSeparator = "\n";

    private ConnectionSession connection;
    private SessionDispatcher manager;
    private com.elrorio.inet.security.SshParameters parameters;

    /**
     * Set only through setLabelAndRegex, it applies to runSession and expect; sendAndExpectFull
     * takes its own regex flag instead.
     */
    private boolean regexPattern = false;
    /**
     * Sleep between done checks in expect and sendAndExpectFull; runSession always uses a fixed
     * 500 ms.
     */
    private int pollInterval = 100;
    /**
     * In regex mode ExpectSession matches only this many trailing received characters, so a longer
     * match can be missed.
     */
    private int bufferSize = 20;

    private String encoding = null;

    /**
     * Volatile because abort() writes it without the monitor while a polling loop, holding the
     * monitor, reads it from another thread.
     */
    private volatile boolean aborted = false;


    public ExpectClient(com.elrorio.inet.security.SshParameters params)
        throws ExpectException
        {
        // A copy is kept in parameters, while the connection is built from the caller's own
        // object.
        parameters = new com.elrorio.inet.security.SshParameters(params);
        connection = new ConnectionSession(params);
        manager    = new SessionDispatcher(connection);
        }

    public ExpectClient(String address, int port, String username,
        String passwordEnc)
        throws ExpectException
        {
        this(new com.elrorio.inet.security.SshParameters(address, port, username, passwordEnc));
        }

    /**
     * Creates client connection parameterized by its host and user credentials,
     * using port 22.
     * @param address host address
     * @param username user name
     * @param passwordEnc user password
     * @throws ExpectException if an error occurs
     */
    public ExpectClient(String address, String username, String passwordEnc)
        throws ExpectException
        {
        this(address, 22, username, passwordEnc);
        }

    /**
     * A positive millisTimeout sets both session timeouts and the socket timeout. Zero or less
     * leaves the session's 120000 ms defaults and does not touch the socket.
     */
    public synchronized void runSession(int millisTimeout)
        throws ExpectException
        {
        // No send text: defaultLabel serves as both the trigger and the awaited pattern.
        ExpectSession session = new ExpectSession(strings[1],
            defaultLabel, null, defaultLabel);
        session.setLineSeparator(lineSeparator);
        // Both regex flags follow regexPattern; an invalid expression makes these setters throw
        // ExpectException before anything is queued.
        session.setRegexTrigger(regexPattern);
        session.setRegexPattern(regexPattern);
        session.setBufferSize(bufferSize);
        session.setEncoding(encoding);
        if (millisTimeout > 0) {
            session.setSendTimeout(millisTimeout);
            session.setTimeoutMillis(millisTimeout);
            }

        session.setDebug(connection.isDebug());
        session.setLogStream(connection.getLogStream());

        manager.queue(session);
        // Set after queuing and before connect. In ExpectSession this starts the watchdog thread
        // and notifies the dispatcher, which relies on the handler being in place.
        session.setState(ExpectSession.SENDING);
        if (millisTimeout > 0)
            connection.setSoTimeout(millisTimeout);
        connection.connect();

        // Waits on whichever session the dispatcher reports last, not necessarily the one built
        // here; if there is none, the wait is skipped and the sessions are simply cleared.
        ExpectSession toPoll = manager.lastSession;

        if (toPoll != null) {
            while (toPoll != null && !toPoll.isDone() && !aborted) {
                try {
                    // A fixed half-second nap; every exception is ignored, so an interrupt does
                    // not end the wait.
                    Thread.sleep(500);
                    }
                catch (Exception e) {
                    // keep polling
                    }
                }
            if (aborted) {
                if (toPoll != null)
                    toPoll.abort();
                // The flag is reset so the next request is not aborted at once.
                aborted = false;
                }
            if (toPoll != null && toPoll.hasFailed()) {
                throw new RequestException(toPoll);
                }
            }
        manager.clearSessions();
        }

    public synchronized ConnectionSession getConnection() {
        return connection;
        }

    public synchronized void setConnection(ConnectionSession connection) {
        this.connection = connection;
        }

    public synchronized void disconnect()
        throws ExpectException
        {
        // Passing -1 keeps the session defaults and leaves the socket timeout unchanged.
        runSession(-1);
        }

    public synchronized boolean isConnected() {
        return connection.isKeepAlive();
        }

    public synchronized void setDebugging(boolean debug) {
        connection.setKeepAlive(debug);
        }

    /** Sends the given text and waits for the default pattern, with a
        specific timeout value. Returns the received text. */
    public synchronized String expect(String pattern, long timeout)
        throws ExpectException
        {
        // The pattern argument goes into the send-text slot with no trigger, and defaultLabel is
        // the text awaited.
        ExpectSession session = new ExpectSession(null, pattern, defaultLabel);
        session.setLineSeparator(lineSeparator);
        session.setRegexPattern(regexPattern);
        session.setBufferSize(bufferSize);
        session.setEncoding(encoding);
        // A timeout of zero or less keeps the session's 120000 ms default.
        if (timeout > 0) {
            session.setTimeout(timeout);
            }
        session.setDebug(connection.isDebug());
        session.setLogStream(connection.getLogStream());
        manager.queue(session);

        // Only another thread, delivering data to the session, can move it to DONE; interrupts are
        // swallowed and polling goes on.
        while (!session.isDone() && !aborted) {
            try {
                Thread.sleep(pollInterval);
                }
            catch (InterruptedException e) {
                // keep polling
                }
            }

        if (aborted) {
            session.abort();
            aborted = false;
            }
        if (session.hasFailed()) {
            // Thrown before clearSessions, so a failed session stays with the dispatcher.
            throw new RequestException(session);
            }

        String result = session.getResult();
        manager.clearSessions();
        return result;
        }

    /**
     * Sends specified command and then expects pattern of characters.
     * It will be done with default timeout settings.
     *
     * @param pattern expected pattern
     * @return expected pattern string
     * @throws ExpectException if an error occurs
     */
    public synchronized String expectDefault(String pattern)
        throws ExpectException
        {
        return expect(pattern, -1L);
        }

    public synchronized String sendAndExpect(String command, String pattern)
        throws ExpectException
        {
        return sendAndExpectPlain(command, pattern);
        }

    /**
     * Writes straight to the stream, bypassing the dispatcher, so no reply is matched. The default
     * charset is used, ignoring the encoding field.
     */
    public synchronized void sendLine(String command)
        throws IOException
        {
        OutputStream os = connection.getOutputStream();
        os.write((command + lineSeparator).getBytes());
        os.flush();
        }

    public synchronized String sendAndExpectWithTimeout(
        String command, String pattern, long timeout)
        throws ExpectException
        {
        return sendAndExpectFull(command, pattern, false, timeout);
        }

    public synchronized String sendAndExpectFull(
        String command, String pattern, boolean regex, long timeout)
        throws ExpectException
        {
        // Unlike expect, debug and log stream are not copied here, so the session keeps its own
        // defaults: debug off and System.out.
        ExpectSession session = new ExpectSession(null, command, pattern);
        session.setLineSeparator(lineSeparator);
        // The regex flag applies only to the pattern; the trigger is null.
        session.setRegexPattern(regex);
        session.setBufferSize(bufferSize);
        session.setEncoding(encoding);
        if (timeout > 0) {
            session.setTimeout(timeout);
            }
        manager.queue(session);
        while (!session.isDone() && !aborted) {
            try {
                Thread.sleep(pollInterval);
                }
            catch (InterruptedException e) {
                // keep polling
                }
            }
        if (aborted) {
            session.abort();
            aborted = false;
            }

        if (session.hasFailed()) {
            throw new RequestException(session);
            }

        String result = session.getResult();
        manager.clearSessions();
        return result;
        }

    /** Flags the running request as aborted. */
    public void abort() {
        // Not synchronized, so it can run while a request holds the monitor. The flag is set first
        // because writeCommand is synchronized and blocks until the polling loop sees the flag,
        // returns and frees the monitor.
        aborted = true;
        writeCommand(strings[0]);
        }

    public synchronized String sendAndExpectPlain(String command,
                                                 String pattern)
        throws ExpectException
        {
        return sendAndExpectFull(command, pattern, false, -1L);
        }

    public synchronized String sendAndExpectRegex(String command,
                                                 String pattern, boolean regex)
        throws ExpectException
        {
        return sendAndExpectFull(command, pattern, regex, -1L);
        }

    /**
     * Sent as-is, with no line separator appended and the default charset.
     */
    public synchronized void sendRaw(String command) throws IOException {
        OutputStream os = connection.getOutputStream();
        os.write(command.getBytes());
        os.flush();
        }

    public synchronized void reset() {
        connection.disconnect();
        }

    public synchronized String getDefaultLabel() { return defaultLabel; }
    /**
     * Always turns regex matching off.
     */
    public synchronized void setLabel(String label) {
        setLabelAndRegex(label, false);
        }

    public synchronized void setLabelAndRegex(String label, boolean regex) {
        defaultLabel = label;
        regexPattern = regex;
        }

    public synchronized boolean isOpen() { return connection.isDebug(); }

    public synchronized void setLogging(boolean log) {
        connection.setDebug(log);
        }

    public synchronized void setLogStream(PrintStream log) {
        connection.setLogStream(log);
        }

    public synchronized PrintStream getLogStream() {
        return connection.getLogStream();
        }

    public synchronized String getLineSeparator() { return lineSeparator; }
    public synchronized void setLineSeparator(String separator) {
        lineSeparator = separator;
        }

    /**
     * Only passes the text to connection.logFine; nothing is written to the output stream.
     */
    public synchronized void writeCommand(String command) {
        connection.logFine(command);
        }

    public synchronized void pause(long timeout) {
        try {
            Thread.sleep(timeout);
            }
        catch (Exception e) {
            //let it go...
            }
        }

    public void addListener(SessionEventListener l) {
        // These lock the connection rather than the client, so listener changes need not wait for
        // a running request.
        synchronized (connection) {
            connection.addListener(l);
            }
        }

    public void removeListener(SessionEventListener l) {
        synchronized (connection) {
            connection.removeListener(l);
            }
        }

    /**
     * A negative value makes Thread.sleep throw IllegalArgumentException, which the wait loops do
     * not catch.
     */
    public synchronized void setPollInterval(int milliseconds) {
        pollInterval = milliseconds;
        }

    public synchronized int getPollInterval() { return pollInterval; }
    public synchronized void setBufferSize(int bufSize) {
        bufferSize = bufSize;
        }
    public synchronized int getBufferSize() { return bufferSize; }

    /**
     * A null encoding means the platform default when ExpectSession sends; sendLine and sendRaw
     * ignore this setting.
     */
    synchronized public void setEncoding(String enc) {
        this.encoding = enc;
        }

    synchronized public String getEncoding() {
        return encoding;
        }

    private static final String[] strings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    private static char[] toXorChars(String obfuscate) {

        char[] chars = obfuscate.toCharArray();

        if(chars.length == 1){
            chars[0] = (char)(((int)'\u001c') ^ ((int)chars[0]));
        }

        return chars;
    }

    private static String xorDecode(char[] buffer) {
        int i = 0;
        char[] key = {'\u0064', '\u0017', '\u0034', '\u0029', '\u001c'};
        for( int _len = buffer.length; _len > i; i++){
            int j = i % key.length;
            buffer[i] = (char)(((int)buffer[i]) ^ ((int)key[j]));
        }

        return new String(buffer).intern();
    }

}
