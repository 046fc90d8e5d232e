package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks a domain's data store for an account, to be created with the given factory where the
 * store does not hold it yet.
 */
public class AccountProvisionRequest extends AbstractEvent {

    /** Creates the account a data store lacks. */
    public interface AccountFactory {
        Account createAccount(EventContext domain, String login, String password, EventContext context) throws Exception;
    }

    private final String login;
    private final String password;
    private final AccountFactory accountFactory;
    private Account account;

    public AccountProvisionRequest(EventContext context, String login, String password, AccountFactory accountFactory) {
        super(context);
        Assert.notNull(login);
        this.login = login;
        this.password = password;
        Assert.notNull(accountFactory);
        this.accountFactory = accountFactory;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public AccountFactory getAccountFactory() {
        return accountFactory;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
        setHandled();
    }

    public AccountProvisionRequest execute() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((AccountProvisionHandler) handler).getOrCreateAccount(this);
    }
}
