package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.Session;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when a file has been uploaded (bytes: those transferred).
 */
public class FileUploadEvent extends AbstractFileSystemEvent {

    private final long bytes;

    public FileUploadEvent(EventContext domain, Session session, Account account, VirtualFile file, long bytes, boolean success) {
        super(domain, session, account, file, success);
        this.bytes = bytes;
    }

    public long getBytes() {
        return bytes;
    }

    public FileUploadEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(FileUploadEvent event);
    }
}
