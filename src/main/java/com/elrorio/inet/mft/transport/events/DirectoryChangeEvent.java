package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.Session;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when a user changes the working directory.
 */
public class DirectoryChangeEvent extends AbstractFileSystemEvent {

    private final VirtualFile newDirectory;

    public DirectoryChangeEvent(EventContext domain, Session session, Account account, VirtualFile file, VirtualFile newDirectory, boolean success) {
        super(domain, session, account, file, success);
        this.newDirectory = newDirectory;
    }

    public String getPath() {
        return getName();
    }

    public String getNewPath() {
        return newDirectory != null ? newDirectory.getPath() : null;
    }

    public DirectoryChangeEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(DirectoryChangeEvent event);
    }
}
