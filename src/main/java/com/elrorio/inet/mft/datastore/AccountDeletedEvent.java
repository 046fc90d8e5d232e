package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when its data store has deleted an account.
 */
public class AccountDeletedEvent extends AbstractDomainEvent {

    private final Account account;

    public AccountDeletedEvent(EventContext domain, Account account) {
        super(domain);
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    public AccountDeletedEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((AccountEventHandler) handler).handle(this);
    }
}
