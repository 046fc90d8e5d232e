package com.elrorio.inet;

import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

/**
 * The base of the FTP commands that work on the session's files and data connection: its file
 * system, the listing permission, and the data connection's transfer.
 */
public abstract class BaseCommandHandler extends EventCommandSupport {

    /** The signed-in account's file system. */
    public VirtualFileSystem getFileSystem(EventContext context) throws SessionException {
        VirtualFileSystem fileSystem = SessionAttributes.getQuota((Session) context);
        if (fileSystem == null) throw new SessionException();
        return fileSystem;
    }

    /** Refuses a directory the account may not list. */
    public void checkPermission(Session session, VirtualFile directory) throws PermissionException {
        if (!directory.getAccessPermissions().isDirectoriesListingAllowed()) {
            throw new PermissionException(directory.getPath());
        }
    }

    /**
     * Asks the session's command handler for the transfer over the data connection: it replies 150
     * (or 125 where the connection is open already) and connects, or replies 425.
     *
     * @throws HandleException where no data connection was opened (answered already)
     */
    public StreamTransferTask startSession(Session session) throws HandleException {
        return new DataConnectionRequest(session).execute().getTransfer();
    }

    /** @return whether the file is one the account's file system maps (it can't be removed or renamed) */
    protected boolean isMapped(VirtualFileSystem fileSystem, VirtualFile file) {
        VirtualFile[] mapped = fileSystem.getDirectories();
        for (int i = 0; i < mapped.length; i++) {
            if (mapped[i].isSamePath(file)) return true;
        }
        return false;
    }

    /** A path in a reply: in double quotes, the quotes in it doubled. */
    protected static String quote(String path) {
        return '"' + path.replace("\"", "\"\"") + '"';
    }

    /** Replies to a command that failed: 530 before sign-in, else 550 (unless answered already). */
    protected void fail(Session session, Throwable e) {
        if (e instanceof SessionException) {
            reply(session, 530);
        } else if (!(e instanceof HandleException)) {
            reply(session, 550);
        }
    }
}
