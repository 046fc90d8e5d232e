package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks a domain's data store to save an account (adding it where it is new).
 */
public class AccountPersistRequest extends AbstractEvent {

    private final Account account;

    public AccountPersistRequest(EventContext context, Account account) {
        super(context);
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public AccountPersistRequest execute() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DirectoryEventHandler) handler).onDirectory(this);
    }
}
