package com.elrorio.inet.mft.security;

import com.elrorio.inet.AccountNotFoundException;
import com.elrorio.inet.AccessException;
import com.elrorio.inet.BindEvent;
import com.elrorio.inet.ChallengeResponse;
import com.elrorio.inet.InvalidPasswordException;
import com.elrorio.inet.LimitException;
import com.elrorio.inet.LoginDeniedException;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.PasswordChange;
import com.elrorio.inet.PasswordPolicyException;
import com.elrorio.inet.ResourceDeniedException;
import com.elrorio.inet.mft.AccountPersistRequest;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.NonCompliantPasswordException;
import com.elrorio.inet.mft.PasswordLimitException;
import com.elrorio.inet.mft.PasswordPolicyCheck;
import com.elrorio.inet.mft.PasswordValidationException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Changes the password of an account of a domain: the old password must match (where one is
 * given), the new one must pass the domain's password policy; the account is then saved.
 */
public class PasswordChangeHandler implements PasswordChange.Handler, ChallengeResponse.Handler, MessageHandler {

    private final EventContext domain;

    public PasswordChangeHandler(EventContext domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    /** Takes the password changes of a new session of the domain. */
    public void handle(BindEvent event) {
        event.getSession().bind(PasswordChange.class, this);
        event.getSession().bind(ChallengeResponse.class, this);
    }

    /**
     * Changes the password of the signed-in account of a file transfer session (the request's
     * user name is the old password); a refusal is the cause of the request's exception.
     */
    public boolean handle(ChallengeResponse request, EventContext context) throws Request.RequestException {
        PasswordChange change = new PasswordChange(domain, request.getAccount(), request.getUsername(), request.getPassword());
        handle(change);
        Exception error = change.getError();
        if (error == null) {
            return true;
        }
        Throwable cause = error.getCause();
        if (cause instanceof PasswordLimitException) {
            cause = new LimitException(((PasswordLimitException) cause).getLimit());
        } else if (cause instanceof NonCompliantPasswordException) {
            NonCompliantPasswordException policy = (NonCompliantPasswordException) cause;
            cause = new ResourceDeniedException(policy.getMinimumLength() != null ? policy.getMinimumLength().toString() : null,
                    policy.requiresUpperCase(), policy.requiresLowerCase(), policy.requiresDigit(),
                    policy.requiresSpecialCharacter());
        } else if (error instanceof InvalidPasswordException || error instanceof AccountNotFoundException) {
            cause = new LoginDeniedException(error);
        } else {
            cause = new AccessException(error);
        }
        throw new Request.RequestException(request, cause);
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
