package com.elrorio.inet.vfs;

import com.elrorio.inet.Session;

/**
 * The event {@link FinishDeleteTask} under the name the WebDAV DELETE handler uses.
 */
public class DeleteFileTask extends FinishDeleteTask {

    public DeleteFileTask(Session session, Account account, VirtualFile file, boolean directory, boolean success) {
        super(session, account, file, directory, success);
    }
}
