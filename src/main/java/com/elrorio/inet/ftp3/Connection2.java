package com.elrorio.inet.ftp3;

import com.elrorio.inet.listing.CommandSentEvent;
import com.elrorio.inet.listing.EntryParser;
import com.elrorio.inet.listing.FileEntry2;
import com.elrorio.inet.listing.FtpListener;
import com.elrorio.inet.listing.ListingItem;
import com.elrorio.inet.listing.ProgressEntry;
import com.elrorio.inet.listing.ProtocolException;
import com.elrorio.inet.listing.ResponseReceivedEvent;
import com.elrorio.inet.listing.UnixListingParser;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.MD5;
import com.elrorio.util.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

/**
 * The FTPS client the workflow actions and scripts use: keeps the settings and listeners, opens the
 * secured control connection ({@link FtpConnection}) the way the connection mode asks (explicit
 * TLS by one of two sign-in handshakes, or implicit TLS) and carries each operation out on it.
 * The engine's commands are named by their argument shapes only; each operation here uses the
 * engine method whose shape it needs.
 */
public class Connection2 {

    /** Explicit TLS, negotiated on the plain control connection before signing in. */
    public static final int CONNECTION_MODE_DEFAULT = 0;

    /** Explicit TLS by the other negotiation of the engine. */
    public static final int CONNECTION_MODE_ALTERNATE = 1;

    /** Implicit TLS: the control connection is secured from its start. */
    public static final int CONNECTION_MODE_SPECIAL = 2;

    private String host;

    private String username;

    private String password;

    private int port = 21;

    private int timeout = 30000;

    private int connectionMode = CONNECTION_MODE_DEFAULT;

    private boolean passive = true;

    private boolean debug;

    private PrintStream debugStream;

    private File localDir = new File(".");

    private String encoding;

    private String remoteEncoding;

    private char transferType = 'I';

    private boolean autoType;

    private String localAddress;

    private String label;


    private final Vector listeners = new Vector();

    private volatile boolean aborted;

    private FtpConnection session;

    private KeyStore clientKeyStore;

    private String clientKeyPassword;

    private final EntryParser entryParser = new UnixListingParser();

    public Connection2() {
    }

    public Connection2(String host, String username, String password, int port) {
        this.host = host;
        this.username = username;
        this.password = password;
        this.port = port;
    }

    // settings

    /** The key store holding the key and certificate with which the client proves itself (null: none). */
    public void setClientKeyStore(KeyStore keyStore, String password) {
        this.clientKeyStore = keyStore;
        this.clientKeyPassword = password;
    }

    public void setConnectionMode(int connectionMode) {
        this.connectionMode = connectionMode;
    }

    public void setHostname(String host) {
        this.host = host;
    }

    /** Points the client at another host; an open connection stays until the next {@link #connect()}. */
    public void changeHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    /** The host the engine checks and connects to. */
    public String getHostSpec() {
        return host == null ? "" : host;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    public void useDefaultMode() {
        setPassive(true);
    }

    public void useAlternateMode() {
        setPassive(false);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setDebugStream(PrintStream debugStream) {
        this.debugStream = debugStream;
    }

    public PrintStream getDebugStream() {
        return debugStream;
    }

    public void setLocalDir(File localDir) {
        this.localDir = localDir;
    }

    /** The character set of the control connection and of ASCII files here. */
    public void setCharset(String charset) {
        this.encoding = charset;
    }

    public String getEncoding() {
        return encoding;
    }

    public String getLocalEncoding() {
        return encoding;
    }

    /** The character set of ASCII files on the server. */
    public void setFormat(String format) {
        this.remoteEncoding = format;
    }

    public String getRemoteEncoding() {
        return remoteEncoding;
    }

    /** The address data connections fall back to (default: the host). */
    public void setPath(String localAddress) {
        this.localAddress = localAddress;
    }

    public String getLocalAddress() {
        return localAddress != null ? localAddress : host;
    }

    /**
     * A script's {@code flag NAME}. No setting of this client is chosen by a name (each has its own
     * setter, which the script's own commands call), so a named flag has nothing to turn on.
     */
    public void setFlag(String name, boolean value) {
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAscii() throws ProtocolException {
        autoType = false;
        setType('A');
    }

    public void setBinary() throws ProtocolException {
        autoType = false;
        setType('I');
    }

    public void setAuto(boolean auto) {
        autoType = auto;
    }

    /** Whether the engine checks the server's features before it protects data connections. */
    public boolean isFeatureCheckEnabled() {
        return false;
    }

    public boolean isFeatureSupported(String feature) {
        try {
            String features = session == null ? "" : session.queryStatus().toString();
            return features.indexOf(feature) >= 0;
        } catch (ProtocolException e) {
            return false;
        }
    }

    // listeners and progress

    public synchronized void addListener(FtpListener listener) {
        listeners.addElement(listener);
    }

    public synchronized void removeListener(FtpListener listener) {
        listeners.removeElement(listener);
    }

    public synchronized boolean hasListeners() {
        return !listeners.isEmpty();
    }

    public void fireCommandSent(CommandSentEvent event) {
        if (debug && debugStream != null) {
            debugStream.println(event.getCommand());
        }
        fire(event);
    }

    public void fireResponseReceived(ResponseReceivedEvent event) {
        if (debug && debugStream != null) {
            debugStream.print(event.getResponse());
        }
        fire(event);
    }

    public void fireProgress(ProgressEntry event) {
        fire(event);
    }

    private void fire(ListingItem event) {
        Vector snapshot;
        synchronized (this) {
            snapshot = (Vector) listeners.clone();
        }
        for (int i = 0; i < snapshot.size(); i++) {
            event.accept((FtpListener) snapshot.elementAt(i));
        }
    }

    /** Bytes between two progress events of a transfer. */
    static long getProgressInterval(Connection2 connection) {
        return 64 * 1024;
    }

    static boolean isAborted(Connection2 connection) {
        return connection.aborted;
    }

    /** Translates a byte of an ASCII file from one character set to another (either null: as it is). */
    static int convert(int b, String from, String to) throws UnsupportedEncodingException {
        if (from == null || to == null || from.length() == 0 || to.length() == 0 || from.equalsIgnoreCase(to)) {
            return b;
        }
        return new String(new byte[] {(byte) b}, from).getBytes(to)[0];
    }

    // session

    public boolean isConnected() {
        return session != null && !session.isClosed();
    }

    public void connect() throws ProtocolException {
        if (isConnected()) {
            disconnect();
        }
        BaseHandler handler = connectionMode == CONNECTION_MODE_SPECIAL ? new PlainHandler()
            : connectionMode == CONNECTION_MODE_ALTERNATE ? (BaseHandler) new ImplicitTlsHandler()
            : new StartTlsHandler();
        SSLContext context;
        if (clientKeyStore != null) {
            SslConfig ssl = new SslConfig();
            ssl.initKeyManagers(clientKeyStore, clientKeyPassword);
            context = ssl.createSslContext();
        } else {
            try {
                context = SSLContext.getDefault();
            } catch (NoSuchAlgorithmException e) {
                throw new ProtocolException(e.getMessage(), e);
            }
        }
        Logger logger = new Logger(debug && debugStream != null ? debugStream : new PrintStream(OutputStream.nullOutputStream()));
        session = handler.createSession(this, new ConnectionParameters(host, port, timeout), context, null, logger);
        try {
            handler.negotiate(session, username, password, null);
            setType(transferType);
        } catch (ProtocolException e) {
            session.close();
            session = null;
            throw e;
        }
    }

    public void disconnect() {
        if (session != null) {
            try {
                session.quit();
            } catch (ProtocolException e) {
                // closing anyway
            }
            session.close();
            session = null;
        }
    }

    public String sendCommand(String command) throws ProtocolException {
        return connected().execute(command).toString();
    }

    /** Reads a further reply of the server. */
    public String readReply() throws ProtocolException {
        return connected().readResponse().toString();
    }

    /** Reads the reply that ends a transfer. */
    public void finishTransfer() throws ProtocolException {
        readReply();
    }

    /** Runs a site command on the server. */
    public void execute(String command) throws ProtocolException {
        connected().sendSiteArg(command);
    }

    /** Sets the protection level of data connections (C clear, P private). */
    public void sendTypeChar(char level) throws ProtocolException {
        connected().setProtection(level);
    }

    // directories

    public void changeDirectory(String dir) throws ProtocolException {
        connected().sendPathCommand(dir);
    }

    /** The path the server's reply quotes (RFC 959: 257 "PATH" ...). */
    public String getCurrentDirectory() throws ProtocolException {
        String reply = connected().queryCurrentDir();
        int start = reply.indexOf('"');
        int end = reply.lastIndexOf('"');
        if (start < 0 || end <= start) {
            throw new ProtocolException(reply);
        }
        return reply.substring(start + 1, end);
    }

    public void createDirectory(String dir) throws ProtocolException {
        connected().queryRemoteValue(dir);
    }

    public void removeDirectory(String dir, boolean recursive) throws ProtocolException {
        if (recursive) {
            String parent = getCurrentDirectory();
            changeDirectory(dir);
            try {
                for (Enumeration e = listFiles(); e.hasMoreElements();) {
                    FileEntry2 entry = (FileEntry2) e.nextElement();
                    String name = entry == null ? null : entry.getFilename();
                    if (name == null || name.equals(".") || name.equals("..")) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        removeDirectory(name, true);
                    } else {
                        deleteFile(name);
                    }
                }
            } finally {
                changeDirectory(parent);
            }
        }
        connected().sendCommandV(dir);
    }

    /** Removes the remote directory of the local directory's name. */
    public void removeDirectory(File dir) throws ProtocolException {
        removeDirectory(dir.getName(), false);
    }

    /** The entries ({@link FileEntry2}) of the current directory. */
    public Enumeration listFiles() throws ProtocolException {
        Vector entries = new Vector();
        String text = readListing(null);
        try {
            for (Enumeration e = entryParser.parseEntries(new BufferedReader(new java.io.StringReader(text)));
                    e.hasMoreElements();) {
                Object entry = e.nextElement();
                if (entry != null) {
                    entries.addElement(entry);
                }
            }
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage(), e);
        }
        return entries.elements();
    }

    /** The entries of the current directory whose names match a regular expression. */
    public Enumeration listMatchingFiles(String regex) throws ProtocolException {
        Pattern pattern = Pattern.compile(regex);
        Vector matching = new Vector();
        for (Enumeration e = listFiles(); e.hasMoreElements();) {
            FileEntry2 entry = (FileEntry2) e.nextElement();
            if (entry.getFilename() != null && pattern.matcher(entry.getFilename()).matches()) {
                matching.addElement(entry);
            }
        }
        return matching.elements();
    }

    /** The listing of the current directory as the server wrote it. */
    public String getListing() throws ProtocolException {
        return readListing(null);
    }

    public String getListing(String path) throws ProtocolException {
        return readListing(path);
    }

    private String readListing(String path) throws ProtocolException {
        prepareData();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (Socket socket = connected().openTransferSocket(path); InputStream in = socket.getInputStream()) {
            in.transferTo(out);
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage(), e);
        }
        finishTransfer();
        try {
            return encoding != null ? out.toString(encoding) : out.toString();
        } catch (UnsupportedEncodingException e) {
            throw new ProtocolException(e.getMessage(), e);
        }
    }

    // files

    public void deleteFile(String name) throws ProtocolException {
        connected().sendNameCommand(name);
    }

    /** Deletes the files of the current directory whose names match a regular expression. */
    public void deleteMatching(String regex) throws ProtocolException {
        for (Enumeration e = listMatchingFiles(regex); e.hasMoreElements();) {
            FileEntry2 entry = (FileEntry2) e.nextElement();
            if (!entry.isDirectory()) {
                deleteFile(entry.getFilename());
            }
        }
    }

    public void renameFile(String from, String to) throws ProtocolException {
        connected().sendTwoArgs(from, to);
    }

    public long getFileSize(String name) throws ProtocolException {
        String reply = connected().queryString(name).trim();
        int space = reply.lastIndexOf(' ');
        try {
            return Long.parseLong(space < 0 ? reply : reply.substring(space + 1));
        } catch (NumberFormatException e) {
            throw new ProtocolException(reply, e);
        }
    }

    public void upload(File file) throws ProtocolException {
        upload(file, file.getName(), false);
    }

    /** @param resume append to what the server holds of the file already */
    public void upload(File file, boolean resume) throws ProtocolException {
        upload(file, file.getName(), resume);
    }

    public void upload(File file, String remoteName, boolean resume) throws ProtocolException {
        long offset = 0;
        if (resume) {
            try {
                offset = getFileSize(remoteName);
            } catch (ProtocolException e) {
                offset = 0;
            }
        }
        store(file, remoteName, offset);
    }

    /** Sends the rest of a file of which the server holds the first offset bytes. */
    public void resumeUpload(File file, long offset) throws ProtocolException {
        store(file, file.getName(), offset);
    }

    public void download(File file) throws ProtocolException {
        download(file, file.getName());
    }

    public void download(File file, String remoteName) throws ProtocolException {
        retrieve(remoteName, file, 0);
    }

    /** @param localName the name in the local directory */
    public void download(String localName, String remoteName) throws ProtocolException {
        retrieve(remoteName, localFile(localName), 0);
    }

    public void resumeDownload(String remoteName, long offset) throws ProtocolException {
        retrieve(remoteName, localFile(new File(remoteName).getName()), offset);
    }

    /**
     * Compares a local file with the server's copy by their MD5 digests: the callers check first that the
     * server has the feature, so the server reports its digest (the MD5 command: "251 NAME DIGEST").
     */
    public void verifyChecksum(File local, String remoteName) throws ProtocolException {
        String reply = sendCommand("MD5 " + remoteName).trim();
        try {
            if (!new MD5(Files.readAllBytes(local.toPath())).getHash().equalsIgnoreCase(
                    reply.substring(reply.lastIndexOf(' ') + 1))) {
                throw new ProtocolException(reply);
            }
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage(), e);
        }
    }

    /** Fetches a remote directory with its subdirectories into the local directory. */
    public void downloadDirectory(String remoteDir, int retryLimit, int retryInterval, boolean checksum)
            throws ProtocolException {
        File target = new File(localDir, new File(remoteDir).getName());
        target.mkdirs();
        String parent = getCurrentDirectory();
        changeDirectory(remoteDir);
        File saved = localDir;
        localDir = target;
        try {
            for (Enumeration e = listFiles(); e.hasMoreElements();) {
                FileEntry2 entry = (FileEntry2) e.nextElement();
                String name = entry.getFilename();
                if (name == null || name.equals(".") || name.equals("..")) {
                    continue;
                }
                if (entry.isDirectory()) {
                    downloadDirectory(name, retryLimit, retryInterval, checksum);
                } else {
                    for (int tries = 0;; tries++) {
                        try {
                            download(new File(target, name), name);
                            if (checksum) {
                                verifyChecksum(new File(target, name), name);
                            }
                            break;
                        } catch (ProtocolException ex) {
                            if (tries >= retryLimit) {
                                throw ex;
                            }
                            pause(retryInterval);
                        }
                    }
                }
            }
        } finally {
            localDir = saved;
            changeDirectory(parent);
        }
    }

    /** Sends a local directory with its subdirectories into the current remote directory. */
    public void uploadDir(File dir, int retryLimit, int retryInterval, boolean checksum, FileFilter filter)
            throws ProtocolException {
        try {
            createDirectory(dir.getName());
        } catch (ProtocolException e) {
            // there already
        }
        changeDirectory(dir.getName());
        try {
            File[] files = filter == null ? dir.listFiles() : dir.listFiles(filter);
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].isDirectory()) {
                    uploadDir(files[i], retryLimit, retryInterval, checksum, filter);
                    continue;
                }
                for (int tries = 0;; tries++) {
                    try {
                        upload(files[i]);
                        if (checksum) {
                            verifyChecksum(files[i], files[i].getName());
                        }
                        break;
                    } catch (ProtocolException ex) {
                        if (tries >= retryLimit) {
                            throw ex;
                        }
                        pause(retryInterval);
                    }
                }
            }
        } finally {
            changeDirectory("..");
        }
    }

    private static void pause(int seconds) {
        try {
            Thread.sleep(seconds * 1000L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private FtpConnection connected() throws ProtocolException {
        if (!isConnected()) {
            throw new ProtocolException(String.valueOf(host));
        }
        return session;
    }

    private void setType(char type) throws ProtocolException {
        transferType = type;
        if (isConnected()) {
            session.sendTypeChar(type);
        }
    }

    private void prepareData() throws ProtocolException {
        if (passive) {
            connected().enterPassiveMode(true);
        } else {
            connected().connect(timeout, 0);
        }
    }

    private TransferStrategy strategy() {
        return autoType ? new MimeAwareTransfer(this) : transferType == 'A' ? new ReplacingTransfer(this)
            : new PlainTransfer(this);
    }

    private File localFile(String name) {
        File file = new File(name);
        return file.isAbsolute() ? file : new File(localDir, name);
    }

    private void store(File file, String remoteName, long offset) throws ProtocolException {
        File local = file.isAbsolute() || file.exists() ? file : new File(localDir, file.getPath());
        prepareData();
        try (InputStream in = new FileInputStream(local)) {
            in.skip(offset);
            try (Socket socket = offset > 0 ? connected().openNamedSocket(remoteName)
                    : connected().openPassiveSocket(remoteName); OutputStream out = socket.getOutputStream()) {
                strategy().transfer(in, out, remoteName, 0, local.length(), offset);
            }
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage(), e);
        }
        finishTransfer();
    }

    private void retrieve(String remoteName, File local, long offset) throws ProtocolException {
        prepareData();
        if (offset > 0) {
            connected().sendIntArg((int) offset);
        }
        try (OutputStream out = new FileOutputStream(local, offset > 0);
                Socket socket = connected().openDataSocket(remoteName); InputStream in = socket.getInputStream()) {
            strategy().transfer(in, out, remoteName, 1, -1, offset);
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage(), e);
        }
        finishTransfer();
    }

    @Override
    public String toString() {
        return label != null ? label : String.valueOf(host);
    }
}
