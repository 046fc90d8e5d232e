package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Asks the password policy panel of a domain whether a password complies. */
public final class PasswordValidationRequest extends AbstractEvent {

    private final String domainName;
    private final Account account;
    private final char[] password;
    private final boolean historyCheckRequired;
    private Exception error;

    public PasswordValidationRequest(EventContext context, String domainName, Account account, char[] password, boolean historyCheckRequired) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        this.account = account;
        Assert.notNull(password);
        this.password = password;
        this.historyCheckRequired = historyCheckRequired;
    }

    public String getDomainName() {
        return domainName;
    }

    public char[] getPassword() {
        return password;
    }

    /** @return the account the password is for */
    public Account getUsername() {
        return account;
    }

    public boolean isHistoryCheckRequired() {
        return historyCheckRequired;
    }

    public Exception getError() {
        return error;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    public PasswordValidationRequest fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).validatePassword(this);
    }

    /** Checks passwords against the password policy of a domain. */
    public interface Handler extends EventHandler {

        void validatePassword(PasswordValidationRequest request);
    }
}
