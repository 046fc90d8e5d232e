package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.AccessPermissions;

/**
 * Shows the access permissions of a virtual path in a column: a mark per permission, in the
 * order of the permissions' constructor, '+' where it is allowed and '-' where it is not.
 */
final class AccessPermissionsFormat {

    public String format(AccessPermissions permissions) {
        boolean[] allowed = {
            permissions.isFileDownloadingAllowed(),
            permissions.isFileUploadingAllowed(),
            permissions.isFileDeletionAllowed(),
            permissions.isFileAppendingAllowed(),
            permissions.isFileListingAllowed(),
            permissions.isFileRenamingAllowed(),
            permissions.isDirectoriesListingAllowed(),
            permissions.isDirectoryMakingAllowed(),
            permissions.isDirectoryDeletionAllowed(),
            permissions.isSubdirectoriesBrowsingAllowed()
        };
        StringBuilder text = new StringBuilder(allowed.length);
        for (int i = 0; i < allowed.length; i++) {
            text.append(allowed[i] ? '+' : '-');
        }
        return text.toString();
    }
}
