package com.elrorio.inet.listing;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The FTP protocol engine under the {@link FtpClient} facade: the settings the facade hands down,
 * the events it passes back to the facade's listeners, and the operations an engine carries out.
 */
public abstract class BaseFtpClient {

    /** The facade whose listeners hear the events and which keeps the listing parser. */
    protected FtpClient client;

    protected String host;

    protected int port = 21;

    protected String username;

    protected String password;

    protected String account;

    protected String proxyHost;

    protected int proxyPort;

    protected String proxyUser;

    protected String proxyPassword;

    /** The proxy type handed to the connection. */
    protected String proxyDomain;

    /** Connect timeout, and the read timeout of the control connection, in milliseconds. */
    protected int connectTimeout = 30000;

    protected int readTimeout = 30000;

    /** The character set of the control connection and of listings (null: the platform's). */
    protected String encoding;

    protected int bufferSize = 4096;

    protected volatile boolean aborted;

    /** The remote and the local name of the file being transferred. */
    protected String fileName;

    protected String localFileName;

    /** Choose ASCII or binary by the file's MIME type before each transfer. */
    protected boolean autoTransferType;

    /** The local and the remote character set of ASCII transfers (null: no translation). */
    protected String localCharset;

    protected String remoteCharset;

    /** The address sent in PORT commands (null: the control connection's local address). */
    protected String localAddress;

    /** Milliseconds between progress events. */
    protected long progressInterval = 1000;

    private long lastProgress;

    protected PrintStream debugStream;

    protected void fireEvent(ListingItem event) {
        if (client != null) {
            client.fireEvent(event);
        }
    }

    protected void log(String line) {
        if (debugStream != null && line != null) {
            debugStream.println(line);
        }
    }

    protected boolean isProgressDue() {
        long now = System.currentTimeMillis();
        if (now - lastProgress >= progressInterval) {
            lastProgress = now;
            return true;
        }
        return false;
    }

    protected String hostCharset() {
        return localCharset;
    }

    protected String portCharset() {
        return remoteCharset;
    }

    protected String localAddressOverride() {
        return localAddress;
    }

    protected InputStreamReader readerFor(InputStream in) throws UnsupportedEncodingException {
        return encoding != null ? new InputStreamReader(in, encoding) : new InputStreamReader(in);
    }

    /**
     * Skips what was sent already when an upload resumes.
     */
    protected void prepareStream(InputStream input, long resumePosition) throws ProtocolException {
        try {
            long left = resumePosition;
            while (left > 0) {
                long skipped = input.skip(left);
                if (skipped <= 0) {
                    break;
                }
                left -= skipped;
            }
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage(), e);
        }
    }

    /**
     * Removes a directory with all it holds: files first, then subdirectories, then itself.
     */
    protected void deleteDirectoryRecursively(String path) throws ProtocolException {
        String parent = queryCurrentDirectory();
        changeDirectory(path);
        Vector entries = getListingLines("");
        changeDirectory(parent);
        for (Enumeration e = entries.elements(); e.hasMoreElements();) {
            FileEntry2 entry = (FileEntry2) e.nextElement();
            if (entry == null) {
                continue;
            }
            String name = entry.getFilename();
            if (name == null || name.equals(".") || name.equals("..")) {
                continue;
            }
            String child = path.endsWith("/") ? path + name : path + "/" + name;
            if (entry.isDirectory()) {
                deleteDirectoryRecursively(child);
            } else {
                deleteFile(child);
            }
        }
        removeDirectory(path, false);
    }

    public abstract void connect() throws ProtocolException;
    public abstract void open(boolean shouldLogin) throws ProtocolException;
    public abstract void login() throws ProtocolException;
    public abstract void disconnect();
    public abstract boolean isAlive();
    public abstract String sendCommand(String cmd) throws ProtocolException;
    public abstract String sendCommandChecked(String cmd) throws ProtocolException;
    public abstract boolean hasFeature(String command);
    public abstract OutputStream openOutputStream(String fileToStore, boolean append, long startPos) throws ProtocolException;
    public abstract String store(InputStream fileContent, String fileName) throws ProtocolException;
    public abstract String storeFile(InputStream input, String fileName, boolean shouldAppend, long resumePosition, long maxDataLength, boolean uniqueFileName) throws ProtocolException;
    public abstract InputStream openInputStream(String name, long resumePosition) throws ProtocolException;
    public abstract void retrieve(OutputStream output, String fileName, long resumePosition) throws ProtocolException;
    public abstract long getFileSize(String name) throws ProtocolException;
    public abstract Date getModificationDate(String name) throws ProtocolException;
    public abstract void setFileDate(String fileName, Date date) throws ProtocolException;
    public abstract void setFileDateUtc(String fileName, Date date) throws ProtocolException;
    public abstract void setFileDateZoned(String fileName, Date date) throws ProtocolException;
    public abstract void deleteFile(String fileName) throws ProtocolException;
    public abstract void renameFile(String oldName, String newName) throws ProtocolException;
    public abstract String getListingText(String path) throws ProtocolException;
    public abstract Vector getListingLines(String path) throws ProtocolException;
    public abstract FileEntry2 listEntries(String pathname) throws ProtocolException;
    public abstract Vector listEntriesMatching(String matchPattern, String folder) throws ProtocolException;
    public abstract Vector listEntriesWithFilter(String matchPattern) throws ProtocolException;
    public abstract Vector getFeatures() throws ProtocolException;
    public abstract Vector listNames(String path) throws ProtocolException;
    public abstract String queryCurrentDirectory() throws ProtocolException;
    public abstract void changeDirectory(String path) throws ProtocolException;
    public abstract void changeToParentDirectory() throws ProtocolException;
    public abstract void setIgnoreSizeErrors(boolean value);
    public abstract boolean isIgnoreSizeErrors();
    public abstract void makeDirectory(String dirName) throws ProtocolException;
    public abstract void removeDirectory(String path, boolean isRecursive) throws ProtocolException;
    public abstract String queryStatus() throws ProtocolException;
    public abstract String noop() throws ProtocolException;
    public abstract int getTransferType();
    public abstract void setExtendedPassive(boolean newValue);
    public abstract boolean isExtendedPassive();
    public abstract boolean isPassive();
    public abstract void setPassive(boolean newValue);
    public abstract void setTransferType(int type) throws ProtocolException;
    public abstract boolean isUsePortCommand();
    public abstract void setUsePortCommand(boolean newValue);
    public abstract void setSendBufferSize(int size);
    public abstract void setReceiveBufferSize(int size);
    public abstract void setListFormat(String newListFormat) throws ProtocolException;
    public abstract void setLogoutOnConnect(boolean newValue);
    public abstract boolean isLogoutOnConnect();
    public abstract int getReplyCode();
    public abstract int getRestartOffset();
    public abstract void setCommandFirst(boolean newCommandFirst);
    public abstract boolean isCommandFirst();
    public abstract void setRestartOffset(int newRestartOffset);
    public abstract int getMinPort();
    public abstract int getMaxPort();
    public abstract void setMinPort(int newMinPort);
    public abstract void setMaxPort(int newMaxPort);
    public abstract void sendSiteCommand(String command, String params) throws ProtocolException;
    public abstract void readReply() throws ProtocolException;
}
