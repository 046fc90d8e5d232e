package com.elrorio.inet.vfs;

import com.elrorio.inet.Session;
import com.elrorio.util.event.EventHandler;

/**
 * Tells that an account starts uploading (writing) a file of its file system.
 */
public class UploadStartedEvent extends FileAccessEvent {

    public UploadStartedEvent(Session session, Account account, VirtualFile file) {
        super(session, account, file, true);
    }

    public void fire() {
        execute();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /** Takes a {@link UploadStartedEvent}. */
    public interface Handler extends EventHandler {
        void handle(UploadStartedEvent event);
    }
}
