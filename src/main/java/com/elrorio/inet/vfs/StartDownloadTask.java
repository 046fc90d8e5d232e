package com.elrorio.inet.vfs;

import com.elrorio.inet.Session;
import com.elrorio.util.event.EventHandler;

/**
 * Tells that an account starts downloading (reading) a file of its file system.
 */
public class StartDownloadTask extends FileAccessEvent {

    public StartDownloadTask(Session session, Account account, VirtualFile file) {
        super(session, account, file, true);
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /** Takes a {@link StartDownloadTask}. */
    public interface Handler extends EventHandler {
        void handle(StartDownloadTask event);
    }
}
