package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import com.elrorio.inet.vfs.VfsPaths;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.FileInfo;

/**
 * Selects the entries of a directory listing that lie inside the directory: not its parent.
 */
class DirListingFilter implements FileInfo.Filter {
    private final VirtualFile directory;

    DirListingFilter(VirtualFile directory) {
        this.directory = directory;
    }

    public boolean accepts(FileInfo info) {
        return !VfsPaths.getParentDirName().equals(info.getName());
    }

    @Override
    public String toString() {
        return "DirListingFilter{" + directory + '}';
    }
}
