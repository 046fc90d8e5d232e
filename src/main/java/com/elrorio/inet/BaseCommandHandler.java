package com.elrorio.inet;

import com.elrorio.inet.protocol.Responder;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

/**
 * The base of the FTP commands that send a listing over the data connection: the session's file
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
     * Opens the data connection (replying 150) for a transfer; where it can't, replies 425 and throws
     * a {@link HandleException}.
     */
    public StreamTransferTask startSession(Session session) {
        Connection connection = null;
        try {
            DataConnectionAccessor channel = new DataChannelRequest(session).execute().getChannel();
            reply(session, 150);
            connection = channel.openConnection();
            Responder responder = new ContextRequest(session).submit().getResponder();
            return new StreamTransferTask(session, connection, responder);
        } catch (Throwable e) {
            if (connection != null) connection.close();
            reply(session, 425);
            throw new HandleException(null); // answered already
        }
    }
}
