package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.Session;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when a file has been downloaded (bytes: those transferred).
 */
public class FileDownloadEvent extends AbstractFileSystemEvent {

    private final long bytes;

    public FileDownloadEvent(EventContext domain, Session session, Account account, VirtualFile file, long bytes, boolean success) {
        super(domain, session, account, file, success);
        this.bytes = bytes;
    }

    public long getBytes() {
        return bytes;
    }

    public FileDownloadEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(FileDownloadEvent event);
    }
}
