package com.elrorio.inet.vfs;

import com.elrorio.inet.Session;

public class ListPermissionCheck {
    private VirtualFile virtualFile;
    private Account account;
    private Session session;

    public ListPermissionCheck(Session session, Account account, VirtualFile virtualFile) {
        this.session = session;
        this.account = account;
        this.virtualFile = virtualFile;
    }
    private Object value;

    public ListPermissionCheck(Session session, Object value, VirtualFile virtualFile) {
        this.session = session;
        this.value = value;
        this.virtualFile = virtualFile;
    }

    public void check() {
    }

    public void verify() {
    }
}
