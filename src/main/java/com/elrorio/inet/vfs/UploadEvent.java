package com.elrorio.inet.vfs;

public class UploadEvent {
    private Object target;
    private VirtualFile virtualFile;
    private Account account;

    public UploadEvent(Account account, VirtualFile virtualFile) {
        this.account = account;
        this.virtualFile = virtualFile;
    }

    public Account getAccount() {
        return account;
    }

    public Object getTarget() {
        return target;
    }
}
