package com.elrorio.inet.vfs;

import com.elrorio.inet.Session;

/**
 * The event {@link UploadStartedEvent} under the name the WebDAV PUT handler uses.
 */
public class VfsConnectEvent extends UploadStartedEvent {

    public VfsConnectEvent(Session session, Account account, VirtualFile file) {
        super(session, account, file);
    }

    public void publish() {
        execute();
    }
}
