package com.elrorio;

import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.event.SessionComparedEvent;
import com.elrorio.inet.event.SessionDualValueEvent;
import com.elrorio.inet.event.SessionStringPairEvent;
import com.elrorio.inet.event.SessionSymlinkEvent;
import com.elrorio.inet.events.ConnectedEvent;
import com.elrorio.inet.events.CreateDirectoryEvent;
import com.elrorio.inet.events.DeleteDirectoryEvent;
import com.elrorio.inet.events.DeleteFileEvent;
import com.elrorio.inet.events.DirectoryChangeEvent;
import com.elrorio.inet.events.EventVisitor;
import com.elrorio.inet.events.FileTransferredEvent;
import com.elrorio.inet.events.FtpReplyEvent;
import com.elrorio.inet.events.IdleEvent;
import com.elrorio.inet.events.ListingEvent;
import com.elrorio.inet.events.LoginEvent;
import com.elrorio.inet.events.ProgressEvent;
import com.elrorio.inet.events.RenameEvent;
import com.elrorio.inet.events.ReplyEvent;
import com.elrorio.inet.events.StatusEvent;
import com.elrorio.inet.client.RemoteFileClient;
import com.elrorio.inet.ftp2.Data2;
import com.elrorio.inet.security.SshParameters;
import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * An SFTP session, over the SFTP client.
 */
public class SftpSession extends RemoteSession {

    private final RemoteFileClient client;
    private final String host;

    public SftpSession(SshParameters parameters) {
        host = parameters.getHost();
        client = new RemoteFileClient(parameters);
        client.addListener(new Replies());
    }

    public void connect() throws ProcessingException {
        client.setTimeout(timeout);
        client.setDebug(debug);
        if (debugStream != null) {
            client.setDebugStream(debugStream);
        }
        try {
            client.connect();
            connected(host);
        } catch (ProtocolException e) {
            throw failure(e);
        }
    }

    public void disconnect() {
        client.disconnect();
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public String getDirectory() {
        return client.getCurrentDirectory();
    }

    public void setDirectory(String directory) throws ProcessingException {
        try {
            client.changeDirectory(directory);
        } catch (ProtocolException e) {
            throw failure(e);
        }
    }

    public Enumeration getDirListing() throws ProcessingException {
        Vector infos = new Vector();
        try {
            for (Enumeration e = client.listFiles(); e.hasMoreElements();) {
                Data2 entry = (Data2) e.nextElement();
                infos.addElement(new RemoteFileInfo(entry.getName(), entry.isDirectory()));
            }
        } catch (ProtocolException e) {
            throw failure(e);
        }
        return infos.elements();
    }

    public Enumeration getNameListing() throws ProcessingException {
        Vector names = new Vector();
        for (Enumeration e = getDirListing(); e.hasMoreElements();) {
            names.addElement(((RemoteFileInfo) e.nextElement()).getFilename());
        }
        return names.elements();
    }

    /** Reads the date of a file of the current directory. */
    public Date getFileTimestamp(String path) throws ProcessingException {
        try {
            return find(path).getModifiedDate();
        } catch (ProtocolException e) {
            throw failure(e);
        }
    }

    /** Reads the size of a file of the current directory. */
    public long getFileSize(String path) throws ProcessingException {
        try {
            return find(path).getSize();
        } catch (ProtocolException e) {
            throw failure(e);
        }
    }

    public void deleteFile(String path) throws ProcessingException {
        try {
            client.deleteFile(path);
        } catch (ProtocolException e) {
            throw failure(e);
        }
    }

    public void deleteDir(String path) throws ProcessingException {
        try {
            client.deleteDirectory(path);
        } catch (ProtocolException e) {
            throw failure(e);
        }
    }

    public void makeDirectory(String path) throws ProcessingException {
        try {
            client.createDirectory(path);
        } catch (ProtocolException e) {
            throw failure(e);
        }
    }

    public void rename(String from, String to) throws ProcessingException {
        try {
            client.rename(from, to);
        } catch (ProtocolException e) {
            throw failure(e);
        }
    }

    public void upload(File local, String remotePath) throws ProcessingException {
        try {
            client.uploadFile(local, remotePath);
        } catch (ProtocolException e) {
            throw failure(e);
        }
    }

    public void download(String remotePath, File local) throws ProcessingException {
        try {
            client.download(local.getAbsolutePath(), remotePath);
        } catch (ProtocolException e) {
            throw failure(e);
        }
    }

    private Data2 find(String path) throws ProtocolException, ProcessingException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        Enumeration e = client.listFiles(Pattern.quote(name));
        if (!e.hasMoreElements()) {
            throw new ProcessingException(path);
        }
        return (Data2) e.nextElement();
    }

    private static ProcessingException failure(Exception e) {
        return new ProcessingException(String.valueOf(e.getMessage()), e);
    }

    /**
     * Hands the client's replies (a command's output), finished transfers, folders made and removed
     * and files deleted on to the session's listeners.
     */
    private final class Replies implements EventVisitor {
        public void onFtpReply(FtpReplyEvent event) {
            events.onFtpReply(event);
        }

        public void onLogin(LoginEvent event) {
        }

        public void onListing(ListingEvent event) {
        }

        public void onReply(ReplyEvent event) {
        }

        public void onProgress(ProgressEvent event) {
        }

        public void onStatus(StatusEvent event) {
            if (event instanceof CreateDirectoryEvent) {
                CreateDirectoryEvent made = (CreateDirectoryEvent) event;
                events.onDualValueEvent(new SessionDualValueEvent(SftpSession.this, made.getDirectory(), made.getParent()));
            } else if (event instanceof DeleteDirectoryEvent) {
                DeleteDirectoryEvent removed = (DeleteDirectoryEvent) event;
                events.onComparedEvent(new SessionComparedEvent(SftpSession.this, removed.getDirectory(), removed.getParent()));
            } else if (event instanceof DeleteFileEvent) {
                DeleteFileEvent deleted = (DeleteFileEvent) event;
                events.onStringPairEvent(new SessionStringPairEvent(SftpSession.this, deleted.getFile(), deleted.getParent()));
            }
        }

        public void onConnected(ConnectedEvent event) {
        }

        public void onIdle(IdleEvent event) {
        }

        public void onFileTransferred(FileTransferredEvent event) {
            events.onSymlinkEvent(new SessionSymlinkEvent(SftpSession.this, event.getName(), client.getCurrentDirectory(),
                    event.getSize(), event.getTime()));
        }

        public void onDirectoryChange(DirectoryChangeEvent event) {
        }

        public void onRename(RenameEvent event) {
        }
    }
}
