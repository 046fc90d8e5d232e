package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when an account has been locked after too many failed sign-ins.
 */
public class AccountDisabledEvent extends AbstractDomainEvent {

    private final Account account;

    public AccountDisabledEvent(EventContext context, Account account) {
        super(context);
        this.account = account;
    }

    /** @return the login of the account */
    public String getUsername() {
        return account.getLogin();
    }

    public AccountDisabledEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((AccountSecurityListener) handler).handle(this);
    }
}
