package com.elrorio.inet.mft.security;

import com.elrorio.inet.AccountNotFoundException;
import com.elrorio.inet.BindEvent;
import com.elrorio.inet.InvalidPasswordException;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.PasswordChange;
import com.elrorio.inet.PasswordPolicyException;
import com.elrorio.inet.mft.AccountPersistRequest;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.PasswordPolicyCheck;
import com.elrorio.inet.mft.PasswordValidationException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Changes the password of an account of a domain: the old password must match (where one is
 * given), the new one must pass the domain's password policy; the account is then saved.
 */
public class PasswordChangeHandler implements PasswordChange.Handler, MessageHandler {

    private final EventContext domain;

    public PasswordChangeHandler(EventContext domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    /** Takes the password changes of a new session of the domain. */
    public void handle(BindEvent event) {
        event.getSession().bind(PasswordChange.class, this);
    }

    public void handle(PasswordChange change) {
        try {
            Account account = domain.post(new AccountRequest(change.getLogin())).getAccount();
            if (account == null) {
                throw new AccountNotFoundException(change.getLogin());
            }
            String oldPassword = change.getOldPassword();
            if (oldPassword != null && !account.password().equals(oldPassword.toCharArray())) {
                throw new InvalidPasswordException(change.getLogin());
            }
            char[] newPassword = change.getNewPassword().toCharArray();
            try {
                new PasswordPolicyCheck(domain, newPassword).verify();
            } catch (PasswordValidationException e) {
                throw new PasswordPolicyException(e);
            }
            account.password().setPassword(newPassword);
            new AccountPersistRequest(domain, account).execute();
            change.setHandled();
        } catch (Exception e) {
            change.setError(e);
        }
    }
}
