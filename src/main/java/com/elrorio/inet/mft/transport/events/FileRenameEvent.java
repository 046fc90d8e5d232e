package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.Session;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when a file or directory has been renamed.
 */
public class FileRenameEvent extends AbstractFileSystemEvent {

    private final VirtualFile newFile;

    public FileRenameEvent(EventContext domain, Session session, Account account, VirtualFile file, VirtualFile newFile, boolean success) {
        super(domain, session, account, file, success);
        this.newFile = newFile;
    }

    public VirtualFile getNewFile() {
        return newFile;
    }

    public String getNewName() {
        return newFile != null ? newFile.getPath() : null;
    }

    public FileRenameEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(FileRenameEvent event);
    }
}
