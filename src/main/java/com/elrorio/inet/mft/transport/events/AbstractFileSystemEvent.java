package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.Session;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.EventContext;

/**
 * An operation of a signed-in user on a file or directory of the virtual file system.
 */
public abstract class AbstractFileSystemEvent extends AbstractTransportEvent {

    private final Account account;
    private final VirtualFile file;
    private final boolean success;

    protected AbstractFileSystemEvent(EventContext domain, Session session, Account account, VirtualFile file, boolean success) {
        super(domain, session);
        this.account = account;
        this.file = file;
        this.success = success;
    }

    public Account getAccount() {
        return account;
    }

    public String getUsername() {
        return account != null ? account.getLogin() : null;
    }

    public VirtualFile getFile() {
        return file;
    }

    /** @return the path of the file */
    public String getName() {
        return file != null ? file.getPath() : null;
    }

    public boolean isSuccess() {
        return success;
    }
}
