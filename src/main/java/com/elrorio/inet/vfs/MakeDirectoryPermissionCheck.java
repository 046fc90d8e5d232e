package com.elrorio.inet.vfs;

import com.elrorio.inet.Session;
import com.elrorio.util.event.PermissionException;

/**
 * Checks that an account may create a directory of its file system: the access permissions of the
 * mapping the new directory falls in must allow making directories.
 */
public class MakeDirectoryPermissionCheck {
    private final VirtualFile virtualFile;

    public MakeDirectoryPermissionCheck(Session session, Account account, VirtualFile virtualFile) {
        this.virtualFile = virtualFile;
    }

    /**
     * @throws PermissionException where the directory may not be created
     */
    public void check() throws PermissionException {
        if (!virtualFile.getAccessPermissions().isDirectoryMakingAllowed()) {
            throw new PermissionException(virtualFile.getPath());
        }
    }
}
