package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;

/** Checks a new password of an account against the password policy of its domain. */
public final class AccountValidator {

    private final EventContext context;
    private final String domainName;
    private final Account account;
    private final char[] password;
    private final boolean historyCheckRequired;

    public AccountValidator(EventContext context, String domainName, Account account, char[] password, boolean historyCheckRequired) {
        this.context = context;
        this.domainName = domainName;
        this.account = account;
        this.password = password;
        this.historyCheckRequired = historyCheckRequired;
    }

    /**
     * @throws KeyPairEntry where the password breaks the domain's password policy
     * @throws AccountException where it repeats one of the account's last passwords
     */
    public void validate() throws Exception {
        Exception error = new PasswordValidationRequest(context, domainName, account, password, historyCheckRequired).fire().getError();
        if (error != null) throw error;
    }
}
