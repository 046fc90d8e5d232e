package com.elrorio.inet;

import com.elrorio.inet.messages.Responder;
import com.elrorio.inet.messages.TransferListener;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.TransferCompletedEvent;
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


    public void dataTransferred(Responder source, long pos, long length)
    {
        // nothing to do here
    }


    public void transferCompleted(Responder source, long length, Throwable error)
    {
        new TransferCompletedEvent(connection, account, location, error == null).fire();

        if (transferTask.isCanceled())
        {
            showErrorById(connection, 426);
        }
        else if (error != null)
        {
            showErrorById(connection, 451);
        }
        else
        {
            int code = transferTask.isTransferring() ? 226 : 250;
            showErrorById(connection, code);
        }
    }
}
