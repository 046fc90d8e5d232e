package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.Session;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when a file has been deleted.
 */
public class FileDeleteEvent extends AbstractFileSystemEvent {


    public FileDeleteEvent(EventContext domain, Session session, Account account, VirtualFile file, boolean success) {
        super(domain, session, account, file, success);
    }

    public FileDeleteEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(FileDeleteEvent event);
    }
}
