package com.elrorio.inet.vfs;

import com.elrorio.inet.Session;

public class DownloadStartedEvent {
    private VirtualFile virtualFile;
    private Account account;
    private Session session;

    public DownloadStartedEvent(Session session, Account account, VirtualFile virtualFile) {
        this.session = session;
        this.account = account;
        this.virtualFile = virtualFile;
    }

    public void fire() {
    }
}
