package com.elrorio.inet.vfs;

import com.elrorio.inet.Session;

/**
 * The event {@link UploadStartedEvent} under the name the HTTP upload handler uses.
 */
public class ConnectEvent extends UploadStartedEvent {

    public ConnectEvent(Session session, Account account, VirtualFile file) {
        super(session, account, file);
    }
}
