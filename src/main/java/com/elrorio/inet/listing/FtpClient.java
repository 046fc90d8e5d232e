package com.elrorio.inet.listing;

import com.elrorio.inet.util.MD5;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * The FTP client the workflow actions, scripts and the transfer manager use: keeps the settings,
 * the local directory and the listeners, and carries each operation out through its protocol
 * engine ({@link FtpClient2}), which calls back for the listing parser and to fire events.
 */
public class FtpClient {

    private final BaseFtpClient engine;

    private final Vector listeners = new Vector();

    private EntryParser entryParser;

    private File localDir = new File(".");

    private boolean debug;

    private PrintStream debugStream;

    private boolean passive = true;


    private String label;

    public FtpClient() {
        engine = new FtpClient2();
        engine.client = this;
    }

    public FtpClient(String host, String username, String password, int port) {
        this();
        setHostname(host);
        setUsername(username);
        setPassword(password);
        setPort(port);
    }

    // settings

    public void setHostname(String host) {
        engine.host = host;
    }

    /**
     * Points the client at another host; a connection that is open stays with the old one until
     * the next {@link #connect()}.
     */
    public void changeHost(String host) {
        setHostname(host);
    }

    public void setUsername(String username) {
        engine.username = username;
    }

    public void setPassword(String password) {
        engine.password = password;
    }

    public void setPort(int port) {
        engine.port = port;
    }

    /** Connect and read timeout, in milliseconds. */
    public void setTimeout(int timeout) {
        engine.connectTimeout = timeout;
        engine.readTimeout = timeout;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
        engine.debugStream = debug ? debugStream : null;
    }

    public void setDebugStream(PrintStream debugStream) {
        this.debugStream = debugStream;
        engine.debugStream = debug ? debugStream : null;
    }

    public PrintStream getDebugStream() {
        return debugStream;
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
        engine.setPassive(passive);
        engine.setUsePortCommand(passive);
    }

    public void setLocalDir(File localDir) {
        this.localDir = localDir;
    }

    /** The character set of the control connection and listings. */
    public void setCharset(String charset) {
        engine.encoding = charset;
    }

    /** The remote character set of ASCII transfers. */
    public void setFormat(String format) {
        engine.remoteCharset = format;
    }

    /**
     * A script's {@code flag NAME}. No setting of this client is chosen by a name (each has its own
     * setter, which the script's own commands call), so a named flag has nothing to turn on.
     */
    public void setFlag(String name, boolean value) {
    }

    /** The name the client goes by in a script's output. */
    public void setLabel(String label) {
        this.label = label;
    }

    /** The address sent to the server for active transfers (null: the control connection's). */
    public void setPath(String localAddress) {
        engine.localAddress = localAddress;
    }

    /** Passive data connections (the client connects to the server). */
    public void useDefaultMode() {
        setPassive(true);
    }

    /** Active data connections (the server connects to the client). */
    public void useAlternateMode() {
        setPassive(false);
    }

    public void setAscii() throws ProtocolException {
        engine.autoTransferType = false;
        engine.setTransferType(1);
    }

    public void setBinary() throws ProtocolException {
        engine.autoTransferType = false;
        engine.setTransferType(2);
    }

    /** ASCII or binary chosen by each file's MIME type. */
    public void setAuto(boolean auto) {
        engine.autoTransferType = auto;
    }

    public EntryParser getEntryParser() {
        return entryParser;
    }

    public void setEntryParser(EntryParser entryParser) {
        this.entryParser = entryParser;
    }

    // listeners

    public synchronized void addListener(FtpListener listener) {
        listeners.addElement(listener);
    }

    public synchronized void removeListener(FtpListener listener) {
        listeners.removeElement(listener);
    }

    void fireEvent(ListingItem event) {
        Vector snapshot;
        synchronized (this) {
            snapshot = (Vector) listeners.clone();
        }
        for (int i = 0; i < snapshot.size(); i++) {
            event.accept((FtpListener) snapshot.elementAt(i));
        }
    }

    // session

    public void connect() throws ProtocolException {
        engine.connect();
    }

    public void disconnect() {
        engine.disconnect();
    }

    public String sendCommand(String command) throws ProtocolException {
        return engine.sendCommand(command);
    }

    /** Runs a site command on the server. */
    public void execute(String command) throws ProtocolException {
        engine.sendSiteCommand(command, "");
    }

    public boolean isFeatureSupported(String feature) {
        return engine.hasFeature(feature);
    }

    // directories

    public void changeDirectory(String dir) throws ProtocolException {
        engine.changeDirectory(dir);
    }

    public String getDir() throws ProtocolException {
        return engine.queryCurrentDirectory();
    }

    public void makeDir(String dir) throws ProtocolException {
        engine.makeDirectory(dir);
    }

    public void deleteDir(String dir, boolean recursive) throws ProtocolException {
        engine.removeDirectory(dir, recursive);
    }

    /** Removes the remote directory of the local directory's name. */
    public void removeDirectory(File dir) throws ProtocolException {
        deleteDir(dir.getName(), false);
    }

    /** The entries ({@link FileEntry2}) of the current directory. */
    public Enumeration getDirListing() throws ProtocolException {
        return engine.getListingLines("").elements();
    }

    /** The listing of a directory as the server wrote it. */
    public String getListing(String path) throws ProtocolException {
        return engine.getListingText(path);
    }

    /** The entries ({@link FileEntry2}) of the current directory whose names match a regular expression. */
    public Vector listFiles(String regex) throws ProtocolException {
        Pattern pattern = Pattern.compile(regex);
        Vector matching = new Vector();
        for (Enumeration e = getDirListing(); e.hasMoreElements();) {
            FileEntry2 entry = (FileEntry2) e.nextElement();
            if (entry != null && entry.getFilename() != null && pattern.matcher(entry.getFilename()).matches()) {
                matching.addElement(entry);
            }
        }
        return matching;
    }

    /** The path of a file of the current remote directory. */
    public String remoteFileName(String name) throws ProtocolException {
        String dir = getDir();
        return dir == null || dir.length() == 0 ? name : dir.endsWith("/") ? dir + name : dir + "/" + name;
    }

    // files

    public void deleteFile(String name) throws ProtocolException {
        engine.deleteFile(name);
    }

    /** Deletes the files of the current directory whose names match a regular expression. */
    public void deleteMatchingFiles(String regex) throws ProtocolException {
        for (Enumeration e = listFiles(regex).elements(); e.hasMoreElements();) {
            FileEntry2 entry = (FileEntry2) e.nextElement();
            if (!entry.isDirectory()) {
                deleteFile(entry.getFilename());
            }
        }
    }

    public void renameFile(String from, String to) throws ProtocolException {
        engine.renameFile(from, to);
    }

    public long getFilesize(String name) throws ProtocolException {
        return engine.getFileSize(name);
    }

    public void upload(File file) throws ProtocolException {
        upload(file, file.getName(), false);
    }

    /**
     * @param resume append to what the server holds of the file already
     */
    public void upload(File file, boolean resume) throws ProtocolException {
        upload(file, file.getName(), resume);
    }

    public void upload(File file, String remoteName, boolean resume) throws ProtocolException {
        long offset = resume ? sizeOrZero(remoteName) : 0;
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

    /**
     * @param localName the name in the local directory
     * @param remoteName the name on the server
     */
    public void download(String localName, String remoteName) throws ProtocolException {
        retrieve(remoteName, localFile(localName), 0);
    }

    /** Fetches the rest of a file of which the local copy holds the first offset bytes. */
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

    // directories, both ways

    /**
     * Fetches a remote directory with its subdirectories into the local directory, trying each
     * file up to retryLimit more times, retryInterval seconds apart.
     */
    public void downloadDir(String remoteDir, int retryLimit, int retryInterval, boolean checksum)
            throws ProtocolException {
        File target = new File(localDir, new File(remoteDir).getName());
        target.mkdirs();
        String parent = getDir();
        changeDirectory(remoteDir);
        try {
            for (Enumeration e = getDirListing(); e.hasMoreElements();) {
                FileEntry2 entry = (FileEntry2) e.nextElement();
                String name = entry == null ? null : entry.getFilename();
                if (name == null || name.equals(".") || name.equals("..")) {
                    continue;
                }
                File saved = localDir;
                localDir = target;
                try {
                    if (entry.isDirectory()) {
                        downloadDir(name, retryLimit, retryInterval, checksum);
                    } else {
                        withRetries(retryLimit, retryInterval, () -> {
                            download(new File(target, name), name);
                            if (checksum) {
                                verifyChecksum(new File(target, name), name);
                            }
                        });
                    }
                } finally {
                    localDir = saved;
                }
            }
        } finally {
            changeDirectory(parent);
        }
    }

    /**
     * Sends a local directory with its subdirectories into the current remote directory, trying
     * each file up to retryLimit more times, retryInterval seconds apart.
     */
    public void uploadDir(File dir, int retryLimit, int retryInterval, boolean checksum, FileFilter filter)
            throws ProtocolException {
        try {
            makeDir(dir.getName());
        } catch (ProtocolException e) {
            // there already
        }
        changeDirectory(dir.getName());
        try {
            File[] files = filter == null ? dir.listFiles() : dir.listFiles(filter);
            for (int i = 0; files != null && i < files.length; i++) {
                File file = files[i];
                if (file.isDirectory()) {
                    uploadDir(file, retryLimit, retryInterval, checksum, filter);
                } else {
                    withRetries(retryLimit, retryInterval, () -> {
                        upload(file);
                        if (checksum) {
                            verifyChecksum(file, file.getName());
                        }
                    });
                }
            }
        } finally {
            changeDirectory("..");
        }
    }

    private interface Attempt {
        void run() throws ProtocolException;
    }

    private static void withRetries(int retryLimit, int retryInterval, Attempt attempt) throws ProtocolException {
        for (int tries = 0;; tries++) {
            try {
                attempt.run();
                return;
            } catch (ProtocolException e) {
                if (tries >= retryLimit) {
                    throw e;
                }
                try {
                    Thread.sleep(retryInterval * 1000L);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
    }

    private File localFile(String name) {
        File file = new File(name);
        return file.isAbsolute() ? file : new File(localDir, name);
    }

    private long sizeOrZero(String remoteName) {
        try {
            return engine.getFileSize(remoteName);
        } catch (ProtocolException e) {
            return 0;
        }
    }

    private void store(File file, String remoteName, long offset) throws ProtocolException {
        File local = file.isAbsolute() || file.exists() ? file : new File(localDir, file.getPath());
        engine.fileName = remoteName;
        engine.localFileName = local.getPath();
        try (InputStream in = new FileInputStream(local)) {
            engine.storeFile(in, remoteName, offset > 0, offset, local.length(), false);
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage(), e);
        }
    }

    private void retrieve(String remoteName, File local, long offset) throws ProtocolException {
        engine.fileName = remoteName;
        engine.localFileName = local.getPath();
        try (OutputStream out = new FileOutputStream(local, offset > 0)) {
            engine.retrieve(out, remoteName, offset);
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage(), e);
        }
    }

    @Override
    public String toString() {
        return label != null ? label : engine.host;
    }
}
