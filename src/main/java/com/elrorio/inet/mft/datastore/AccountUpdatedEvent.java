package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when its data store has saved an account.
 */
public class AccountUpdatedEvent extends AbstractDomainEvent {

    private final Account account;

    public AccountUpdatedEvent(EventContext domain, Account account) {
        super(domain);
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    public AccountUpdatedEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((AccountChangeListener) handler).handle(this);
    }
}
