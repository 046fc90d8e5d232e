package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Collects all the accounts of a domain's data store.
 */
public class AccountLister extends AbstractEvent {


    public AccountLister(EventContext context) {
        super(context);
    }

    private Account[] accounts = new Account[0];

    public Account[] getAccounts() {
        return accounts;
    }

    public void setAccounts(Account[] accounts) {
        this.accounts = accounts;
        setHandled();
    }

    public AccountLister execute() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((AccountListHandler) handler).loadAllAccounts(this);
    }
}
