package com.elrorio;

import com.elrorio.inet.listing.FtpClient;
import com.elrorio.inet.listing.ProtocolException;
import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A plain FTP session, over the FTP client facade.
 */
public class RegularRemoteSession extends RemoteSession implements ChecksumSession {

    private final FtpClient client;
    private final String host;
    private boolean connected;

    public RegularRemoteSession(String host, String username, String password, int port) {
        this.host = host;
        client = new FtpClient(host, username, password, port);
        client.addListener(new SessionFtpEvents(this, events));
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
            connected(host);
            connected = true;
        } catch (ProtocolException e) {
            throw FtpReplies.failure(e);
        }
    }

    public void disconnect() {
        connected = false;
        client.disconnect();
    }

    public boolean isConnected() {
        return connected;
    }

    public String getDirectory() throws ProcessingException {
        try {
            return client.getDir();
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
            return FtpReplies.toInfos(client.getDirListing());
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
            return client.getFilesize(path);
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
            client.deleteDir(path, false);
        } catch (ProtocolException e) {
            throw FtpReplies.failure(e);
        }
    }

    public void makeDirectory(String path) throws ProcessingException {
        try {
            client.makeDir(path);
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
