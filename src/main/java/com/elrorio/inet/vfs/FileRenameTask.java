package com.elrorio.inet.vfs;

import com.elrorio.inet.Session;
import com.elrorio.util.event.EventHandler;

/**
 * Tells that an account renamed (moved) a file of its file system.
 */
public class FileRenameTask extends FileAccessEvent {
    private final VirtualFile target;

    public FileRenameTask(Session session, Account account, VirtualFile file, VirtualFile target, boolean success) {
        super(session, account, file, success);
        this.target = target;
    }

    /** @return the file under its new name */
    public VirtualFile getTarget() {
        return target;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /** Takes a {@link FileRenameTask}. */
    public interface Handler extends EventHandler {
        void handle(FileRenameTask event);
    }
}
