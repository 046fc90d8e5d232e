package com.elrorio.inet.vfs;

import com.elrorio.inet.Session;

public class ChangeDirectoryRequest {
    private boolean flag;
    private VirtualFile virtualFile2;
    private VirtualFile virtualFile;
    private Account account;
    private Session session;

    public ChangeDirectoryRequest(Session session, Account account, VirtualFile virtualFile, VirtualFile virtualFile2, boolean flag) {
        this.session = session;
        this.account = account;
        this.virtualFile = virtualFile;
        this.virtualFile2 = virtualFile2;
        this.flag = flag;
    }

    public void fire() {
    }
}
