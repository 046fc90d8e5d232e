package com.elrorio.inet.vfs;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

/**
 * An account's access to a file of its file system, told to the handlers bound in the context.
 */
public abstract class FileAccessEvent extends AbstractEvent {
    private final Account account;
    private final VirtualFile file;
    private final boolean success;

    public FileAccessEvent(EventContext context, Account account, VirtualFile file, boolean success) {
        super(context);
        this.account = account;
        this.file = file;
        this.success = success;
    }

    public Account getAccount() {
        return account;
    }

    public VirtualFile getFile() {
        return file;
    }

    public boolean isSuccessful() {
        return success;
    }

    /** Tells the handlers. */
    public void execute() {
        iterateHandlers();
    }
}
