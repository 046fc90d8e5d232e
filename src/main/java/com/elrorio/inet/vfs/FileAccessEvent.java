package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public abstract class FileAccessEvent {
    private boolean flag;
    private VirtualFile virtualFile;
    private Account account;
    private EventContext eventContext;

    public FileAccessEvent(EventContext eventContext, Account account, VirtualFile virtualFile, boolean flag) {
        this.eventContext = eventContext;
        this.account = account;
        this.virtualFile = virtualFile;
        this.flag = flag;
    }

    protected void accept(EventHandler eventHandler) {
    }
}
