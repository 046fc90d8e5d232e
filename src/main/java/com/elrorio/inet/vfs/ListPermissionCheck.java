package com.elrorio.inet.vfs;

import com.elrorio.inet.Session;
import com.elrorio.util.event.PermissionException;

/**
 * Checks that an account may list a directory of its file system: the access permissions of the
 * directory's mapping must allow listing directories.
 */
public class ListPermissionCheck {
    private final VirtualFile virtualFile;

    public ListPermissionCheck(Session session, Account account, VirtualFile virtualFile) {
        this.virtualFile = virtualFile;
    }

    /**
     * @throws PermissionException where the directory may not be listed
     */
    public void check() throws PermissionException {
        if (!virtualFile.getAccessPermissions().isDirectoriesListingAllowed()) {
            throw new PermissionException(virtualFile.getPath());
        }
    }
}
