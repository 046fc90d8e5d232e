package com.elrorio;

import com.elrorio.inet.event.SessionHostEvent;
import com.elrorio.inet.event.SessionListener;

import java.io.File;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;

/**
 * A session with a remote file server (FTP, FTPS, SFTP or WebDAV) as the
 * directory synchronisation and the remote resources use it. Listeners added
 * with {@link #addListener} receive the session's events.
 */
public abstract class RemoteSession extends SessionEventSource {

    /** Transfer modes, as {@link TransferManager#getMode()} gives them. */
    public static final int MODE_AUTO = 0;
    public static final int MODE_ASCII = 1;
    public static final int MODE_BINARY = 2;

    protected int timeout;
    protected boolean debug;
    protected PrintStream debugStream;
    protected boolean enabled = true;

    /** Hands the session's events on to the listeners added with {@link #addListener}. */
    protected final SessionListener events = new SessionEventForwarder(this);

    public void setTimeout(int timeout) {
        this.timeout = timeout;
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

    /** Passive data connections for the FTP sessions (on by default); the others ignore it. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract void connect() throws ProcessingException;

    public abstract void disconnect() throws ProcessingException;

    public abstract boolean isConnected();

    public abstract String getDirectory() throws ProcessingException;

    public abstract void setDirectory(String directory) throws ProcessingException;

    /** @return the {@link RemoteFileInfo} entries of the current directory */
    public abstract Enumeration getDirListing() throws ProcessingException;

    /** @return the names (Strings) in the current directory */
    public abstract Enumeration getNameListing() throws ProcessingException;

    public abstract Date getFileTimestamp(String path) throws ProcessingException;

    public abstract long getFileSize(String path) throws ProcessingException;

    public abstract void deleteFile(String path) throws ProcessingException;

    public abstract void deleteDir(String path) throws ProcessingException;

    public abstract void makeDirectory(String path) throws ProcessingException;

    public abstract void rename(String from, String to) throws ProcessingException;

    public abstract void upload(File local, String remotePath) throws ProcessingException;

    public abstract void download(String remotePath, File local) throws ProcessingException;

    /** Tells the listeners that the session connected to the host. */
    protected void connected(String host) {
        events.onHostEvent(new SessionHostEvent(this, host));
    }

    /** @param mode one of MODE_AUTO, MODE_ASCII, MODE_BINARY */
    public void setTransferMode(int mode) throws ProcessingException {
    }
}
