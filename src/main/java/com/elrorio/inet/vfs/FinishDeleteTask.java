package com.elrorio.inet.vfs;

import com.elrorio.inet.Session;

public class FinishDeleteTask {
    private boolean flag2;
    private boolean flag;
    private VirtualFile virtualFile;
    private Account account;
    private Session session;

    public FinishDeleteTask(Session session, Account account, VirtualFile virtualFile, boolean flag, boolean flag2) {
        this.session = session;
        this.account = account;
        this.virtualFile = virtualFile;
        this.flag = flag;
        this.flag2 = flag2;
    }

    public void execute() {
    }
}
