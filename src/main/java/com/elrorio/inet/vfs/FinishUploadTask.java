package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Tells that an account finished reading a file of its file system, with the bytes it read.
 */
public class FinishUploadTask extends FileAccessEvent {
    private final long length;

    public FinishUploadTask(EventContext context, Account account, VirtualFile file, long length, boolean success) {
        super(context, account, file, success);
        this.length = length;
    }

    public long getLength() {
        return length;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /** Takes a {@link FinishUploadTask}. */
    public interface Handler extends EventHandler {
        void handle(FinishUploadTask event);
    }
}
