package com.elrorio.inet.vfs;

import com.elrorio.inet.Session;
import com.elrorio.util.event.EventHandler;

/**
 * Tells that a transfer of a file of an account's file system failed.
 */
public class ErrorEvent2 extends FileAccessEvent {

    public ErrorEvent2(Session session, Account account, VirtualFile file) {
        super(session, account, file, false);
    }

    public void fire() {
        execute();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /** Takes a {@link ErrorEvent2}. */
    public interface Handler extends EventHandler {
        void handle(ErrorEvent2 event);
    }
}
