package com.elrorio.inet.vfs;

import com.elrorio.inet.Session;
import com.elrorio.util.event.PermissionException;

/**
 * The check of {@link MakeDirectoryPermissionCheck} under the names the WebDAV COPY handler uses.
 */
public class CreateDirectoryCheck extends MakeDirectoryPermissionCheck {

    public CreateDirectoryCheck(Session session, Account account, VirtualFile virtualFile) {
        super(session, account, virtualFile);
    }

    public void verify() throws PermissionException {
        check();
    }
}
