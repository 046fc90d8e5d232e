package com.elrorio.inet.vfs;

import com.elrorio.inet.Session;

/**
 * The check of {@link MakeDirectoryPermissionCheck} under the name the WebDAV MKCOL handler uses.
 */
public class TransferResult extends MakeDirectoryPermissionCheck {

    public TransferResult(Session session, Account account, VirtualFile virtualFile) {
        super(session, account, virtualFile);
    }
}
