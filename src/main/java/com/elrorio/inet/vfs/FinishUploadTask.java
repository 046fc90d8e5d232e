package com.elrorio.inet.vfs;

import com.elrorio.inet.Session;

public class FinishUploadTask {
    private boolean flag;
    private long value;
    private VirtualFile virtualFile;
    private Account account;
    private Session session;

    public FinishUploadTask(Session session, Account account, VirtualFile virtualFile, long value, boolean flag) {
        this.session = session;
        this.account = account;
        this.virtualFile = virtualFile;
        this.value = value;
        this.flag = flag;
    }

    public void execute() {
    }
}
