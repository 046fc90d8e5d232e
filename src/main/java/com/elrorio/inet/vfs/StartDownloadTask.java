package com.elrorio.inet.vfs;

import com.elrorio.inet.Session;

public class StartDownloadTask {
    private VirtualFile virtualFile;
    private Account account;
    private Session session;

    public StartDownloadTask(Session session, Account account, VirtualFile virtualFile) {
        this.session = session;
        this.account = account;
        this.virtualFile = virtualFile;
    }

    public void execute() {
    }
}
