package com.elrorio.inet.vfs;

import com.elrorio.inet.Session;
import com.elrorio.util.event.EventHandler;

/**
 * Tells that an account created a directory of its file system.
 */
public class DirectoryCreateTask extends FileAccessEvent {

    public DirectoryCreateTask(Session session, Account account, VirtualFile file, boolean success) {
        super(session, account, file, success);
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /** Takes a {@link DirectoryCreateTask}. */
    public interface Handler extends EventHandler {
        void handle(DirectoryCreateTask event);
    }
}
