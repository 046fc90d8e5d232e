package com.elrorio.inet.vfs;

import com.elrorio.inet.Session;

public class CreateDirectoryEvent {
    private boolean flag;
    private VirtualFile virtualFile;
    private Account account;
    private Session session;

    public CreateDirectoryEvent(Session session, Account account, VirtualFile virtualFile, boolean flag) {
        this.session = session;
        this.account = account;
        this.virtualFile = virtualFile;
        this.flag = flag;
    }

    public void publish() {
    }
}
