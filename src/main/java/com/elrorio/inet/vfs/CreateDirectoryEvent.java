package com.elrorio.inet.vfs;

import com.elrorio.inet.Session;

/**
 * The event {@link DirectoryCreateTask} under the name the WebDAV COPY handler uses.
 */
public class CreateDirectoryEvent extends DirectoryCreateTask {

    public CreateDirectoryEvent(Session session, Account account, VirtualFile file, boolean success) {
        super(session, account, file, success);
    }

    public void publish() {
        execute();
    }
}
