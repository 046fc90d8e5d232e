package com.elrorio.inet.vfs;

import com.elrorio.inet.Session;
import com.elrorio.util.event.EventHandler;

/**
 * Tells that an account deleted a file or a directory of its file system.
 */
public class FinishDeleteTask extends FileAccessEvent {
    private final boolean directory;

    public FinishDeleteTask(Session session, Account account, VirtualFile file, boolean directory, boolean success) {
        super(session, account, file, success);
        this.directory = directory;
    }

    /** @return whether the deleted file was a directory */
    public boolean isDirectory() {
        return directory;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /** Takes a {@link FinishDeleteTask}. */
    public interface Handler extends EventHandler {
        void handle(FinishDeleteTask event);
    }
}
