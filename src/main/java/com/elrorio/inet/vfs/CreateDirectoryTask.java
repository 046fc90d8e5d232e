package com.elrorio.inet.vfs;

import com.elrorio.inet.Session;

/**
 * The event {@link DirectoryCreateTask} under the name the WebDAV MKCOL handler uses.
 */
public class CreateDirectoryTask extends DirectoryCreateTask {

    public CreateDirectoryTask(Session session, Account account, VirtualFile file, boolean success) {
        super(session, account, file, success);
    }
}
