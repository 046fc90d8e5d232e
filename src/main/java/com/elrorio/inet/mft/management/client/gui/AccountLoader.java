package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.gui.containers.ErrorEvent;

/** Asks for the accounts of a domain. */
public final class AccountLoader extends AbstractEvent {

    private final String clientId;
    private Account[] accounts;

    public AccountLoader(EventContext context, String clientId) {
        super(context);
        Assert.notNull(clientId);
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }

    public Account[] getAccounts() {
        return accounts;
    }

    public void setAccounts(Account[] accounts) {
        Assert.notNull(accounts);
        this.accounts = accounts;
        setHandled();
    }

    /**
     * Takes the accounts from the open account list of the domain, or else loads them from the server.
     */
    public AccountLoader load() {
        iterateHandlers();
        if (!isHandled()) {
            try {
                accounts = new AccountListLoader(getContext(), clientId).load().getAccounts();
            } catch (Throwable e) {
                accounts = new Account[0];
                new ErrorEvent(getContext(), e, true).fire();
            }
        }
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        if (!isHandled()) ((InfoProvider) handler).onAccountsEvent(this);
    }
}
