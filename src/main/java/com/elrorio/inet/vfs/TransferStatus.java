package com.elrorio.inet.vfs;

import com.elrorio.inet.Session;
import com.elrorio.util.event.PermissionException;

/**
 * Checks that an account may delete a file or directory of its file system: the access permissions
 * of its mapping must allow deleting directories (for a directory) or files.
 */
public class TransferStatus {
    private final VirtualFile virtualFile;

    public TransferStatus(Session session, Account account, VirtualFile virtualFile) {
        this.virtualFile = virtualFile;
    }

    /**
     * @throws PermissionException where the file may not be deleted
     */
    public void check() throws PermissionException {
        AccessPermissions permissions = virtualFile.getAccessPermissions();
        boolean allowed = virtualFile.isDirectory()
                ? permissions.isDirectoryDeletionAllowed() : permissions.isFileDeletionAllowed();
        if (!allowed) {
            throw new PermissionException(virtualFile.getPath());
        }
    }
}
