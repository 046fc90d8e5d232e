package com.elrorio.inet.vfs;

import com.elrorio.inet.Session;
import com.elrorio.util.event.EventHandler;

/**
 * Tells that a transfer of a file of an account's file system was canceled.
 */
public class TransferCancelEvent extends FileAccessEvent {

    public TransferCancelEvent(Session session, Account account, VirtualFile file) {
        super(session, account, file, false);
    }

    public void fire() {
        execute();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /** Takes a {@link TransferCancelEvent}. */
    public interface Handler extends EventHandler {
        void handle(TransferCancelEvent event);
    }
}
