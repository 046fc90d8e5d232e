package com.elrorio.inet.vfs;

import com.elrorio.inet.Session;
import com.elrorio.util.event.EventHandler;

/**
 * Tells that an account changed its working directory (the event's file is the new one).
 */
public class ChangeDirectoryRequest extends FileAccessEvent {
    private final VirtualFile previous;

    public ChangeDirectoryRequest(Session session, Account account, VirtualFile previous, VirtualFile file, boolean success) {
        super(session, account, file, success);
        this.previous = previous;
    }

    /** @return the working directory before the change */
    public VirtualFile getPrevious() {
        return previous;
    }

    public void fire() {
        execute();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /** Takes a {@link ChangeDirectoryRequest}. */
    public interface Handler extends EventHandler {
        void handle(ChangeDirectoryRequest event);
    }
}
