package com.elrorio.inet.vfs;

import com.elrorio.inet.Session;

public class TransferStatus {
    private VirtualFile virtualFile;
    private Account account;
    private Session session;

    public TransferStatus(Session session, Account account, VirtualFile virtualFile) {
        this.session = session;
        this.account = account;
        this.virtualFile = virtualFile;
    }

    public void check() {
    }
}
