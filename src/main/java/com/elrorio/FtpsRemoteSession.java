package com.elrorio;

import com.elrorio.inet.ftp3.Connection2;
import com.elrorio.inet.listing.ProtocolException;
import java.io.File;
import java.security.KeyStore;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * An FTP session secured by TLS, over the FTPS client facade; the subclasses
 * choose implicit or explicit TLS.
 */
abstract class FtpsRemoteSession extends RemoteSession implements ChecksumSession {

    protected final Connection2 client;

    protected FtpsRemoteSession(String host, String username, String password, int port, int connectionMode) {
        client = new Connection2(host, username, password, port);
        client.addListener(new SessionFtpEvents(this, events));
        client.setConnectionMode(connectionMode);
    }

    /** Sets the key store holding the key and certificate with which the client proves itself. */
    public void setClientKeyStore(KeyStore keyStore, String password) {
        client.setClientKeyStore(keyStore, password);
    }

    public void connect() throws ProcessingException {
        client.setTimeout(timeout);
        client.setDebug(debug);
        if (debugStream != null) {
            client.setDebugStream(debugStream);
        }
        client.setPassive(enabled);
        try {
            client.connect();
            connected(client.getHost());
        } catch (ProtocolException e) {
            throw FtpReplies.failure(e);
        }
    }

    public void disconnect() {
        client.disconnect();
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public String getDirectory() throws ProcessingException {
        try {
            return client.getCurrentDirectory();
        } catch (ProtocolException e) {
            throw FtpReplies.failure(e);
        }
    }

    public void setDirectory(String directory) throws ProcessingException {
        try {
            client.changeDirectory(directory);
        } catch (ProtocolException e) {
            throw FtpReplies.failure(e);
        }
    }

    public Enumeration getDirListing() throws ProcessingException {
        try {
            return FtpReplies.toInfos(client.listFiles());
        } catch (ProtocolException e) {
            throw FtpReplies.failure(e);
        }
    }

    public Enumeration getNameListing() throws ProcessingException {
        Vector names = new Vector();
        for (Enumeration e = getDirListing(); e.hasMoreElements();) {
            names.addElement(((RemoteFileInfo) e.nextElement()).getFilename());
        }
        return names.elements();
    }

    public Date getFileTimestamp(String path) throws ProcessingException {
        return FtpReplies.parseTimestamp(command("MDTM " + path));
    }

    public long getFileSize(String path) throws ProcessingException {
        try {
            return client.getFileSize(path);
        } catch (ProtocolException e) {
            throw FtpReplies.failure(e);
        }
    }

    public void deleteFile(String path) throws ProcessingException {
        try {
            client.deleteFile(path);
        } catch (ProtocolException e) {
            throw FtpReplies.failure(e);
        }
    }

    public void deleteDir(String path) throws ProcessingException {
        try {
            client.removeDirectory(path, false);
        } catch (ProtocolException e) {
            throw FtpReplies.failure(e);
        }
    }

    public void makeDirectory(String path) throws ProcessingException {
        try {
            client.createDirectory(path);
        } catch (ProtocolException e) {
            throw FtpReplies.failure(e);
        }
    }

    public void rename(String from, String to) throws ProcessingException {
        try {
            client.renameFile(from, to);
        } catch (ProtocolException e) {
            throw FtpReplies.failure(e);
        }
    }

    public void upload(File local, String remotePath) throws ProcessingException {
        try {
            client.upload(local, remotePath, false);
        } catch (ProtocolException e) {
            throw FtpReplies.failure(e);
        }
    }

    public void download(String remotePath, File local) throws ProcessingException {
        try {
            client.download(local, remotePath);
        } catch (ProtocolException e) {
            throw FtpReplies.failure(e);
        }
    }

    @Override
    public void setTransferMode(int mode) throws ProcessingException {
        try {
            if (mode == MODE_ASCII) {
                client.setAscii();
            } else if (mode == MODE_BINARY) {
                client.setBinary();
            } else {
                client.setAuto(true);
            }
        } catch (ProtocolException e) {
            throw FtpReplies.failure(e);
        }
    }

    public String getRemoteChecksum(String path) throws ProcessingException {
        return FtpReplies.lastWord(command("XCRC " + path));
    }

    public String getLocalChecksum(File file) throws ProcessingException {
        return FtpReplies.crc32(file);
    }

    private String command(String command) throws ProcessingException {
        try {
            return client.sendCommand(command);
        } catch (ProtocolException e) {
            throw FtpReplies.failure(e);
        }
    }
}
