package com.elrorio.inet.vfs;

import com.elrorio.inet.Session;
import com.elrorio.util.event.PermissionException;

/**
 * Checks that an account may change the attributes of a file of its file system (its modification
 * time): the access permissions of its mapping must allow writing files.
 */
public class CheckPermissionTask {
    private final VirtualFile virtualFile;

    public CheckPermissionTask(Session session, Account account, VirtualFile virtualFile) {
        this.virtualFile = virtualFile;
    }

    /**
     * @throws PermissionException where the file may not be changed
     */
    public void verify() throws PermissionException {
        if (!virtualFile.getAccessPermissions().isFileUploadingAllowed()) {
            throw new PermissionException(virtualFile.getPath());
        }
    }
}
