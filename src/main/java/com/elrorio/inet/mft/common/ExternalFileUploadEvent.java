package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when a workflow action has sent a file to a remote server.
 */
public class ExternalFileUploadEvent extends AbstractDomainEvent {

    private final String serverIP;
    private final int serverPort;
    private final String remotePath;
    private final String localPath;
    private final long bytes;
    private final boolean attachment;

    public ExternalFileUploadEvent(EventContext context, String serverIP, int serverPort, String remotePath, String localPath, long bytes, boolean attachment) {
        super(context);
        this.serverIP = serverIP;
        this.serverPort = serverPort;
        this.remotePath = remotePath;
        this.localPath = localPath;
        this.bytes = bytes;
        this.attachment = attachment;
    }

    public String getServerIP() {
        return serverIP;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getBytes() {
        return bytes;
    }

    public boolean isAttachment() {
        return attachment;
    }

    public ExternalFileUploadEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((TransferEventListener) handler).handle(this);
    }
}
