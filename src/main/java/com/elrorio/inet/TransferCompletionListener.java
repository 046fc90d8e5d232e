/*
 * Listens for the end of a transfer. It fires a DirectoryListingEvent for the session, account and
 * location, then sends exactly one reply code chosen from the state of the StreamTransferTask.
 * Progress callbacks are ignored.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Responder;
import com.elrorio.inet.protocol.TransferListener;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DirectoryListingEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;

public class TransferCompletionListener extends EventCommandSupport implements TransferListener
{
    private final Session connection;
    private final Account account;
    private final VirtualFile location;
    private final StreamTransferTask transferTask;


    public TransferCompletionListener(Session connection, Account account, VirtualFile location,
                                      StreamTransferTask transferTask)
    {
        Assert.notNull(connection);
        this.connection = connection;

        Assert.notNull(account);
        this.account = account;

        Assert.notNull(location);
        this.location = location;

        Assert.notNull(transferTask);
        this.transferTask = transferTask;
    }


    /**
     * Progress updates need no action; only completion produces an event and a reply.
     */
    public void dataTransferred(Responder source, long pos, long length)
    {
        // nothing to do here
    }


    public void transferCompleted(Responder source, long length, Throwable error)
    {
        // Fired before the reply and also on cancel; it reports success whenever error is null.
        new DirectoryListingEvent(connection, account, location, error == null).fire();

        // Cancellation is checked first, so a canceled transfer that also failed gets 426, not
        // 451.
        if (transferTask.isCanceled())
        {
            reply(connection, 426);
        }
        else if (error != null)
        {
            reply(connection, 451);
        }
        else
        {
            // With no error and no cancel, 226 is sent while the task still reports transferring,
            // and 250 otherwise.
            int code = transferTask.isTransferring() ? 226 : 250;
            reply(connection, code);
        }
    }
}
