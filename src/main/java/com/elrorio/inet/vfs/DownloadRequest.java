package com.elrorio.inet.vfs;

public class DownloadRequest {
    private VirtualFile virtualFile;
    private Account account;

    public DownloadRequest(Account account, VirtualFile virtualFile) {
        this.account = account;
        this.virtualFile = virtualFile;
    }

    public Account getAccount() {
        return account;
    }
}
