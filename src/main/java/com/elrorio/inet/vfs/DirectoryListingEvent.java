package com.elrorio.inet.vfs;

import com.elrorio.inet.Session;
import com.elrorio.util.event.EventHandler;

/**
 * Tells that an account listed a directory of its file system.
 */
public class DirectoryListingEvent extends FileAccessEvent {

    public DirectoryListingEvent(Session session, Account account, VirtualFile file, boolean success) {
        super(session, account, file, success);
    }

    public void fire() {
        execute();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /** Takes a {@link DirectoryListingEvent}. */
    public interface Handler extends EventHandler {
        void handle(DirectoryListingEvent event);
    }
}
