package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Posted in a domain once a user's credentials are checked: the domain's restrictions (and a
 * second factor, such as the phone) may still deny the sign-in by throwing. Where none objects
 * the sign-in is allowed.
 */
public class LoginAllowedRequest implements Request<AuthenticationHandler> {

    private final Account account;
    private final String password;

    public LoginAllowedRequest(Account account, String password) {
        Assert.notNull(account);
        this.account = account;
        this.password = password;
    }

    public Account getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public boolean accept(AuthenticationHandler handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return false;
    }

    public void onNotHandled() {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '{' + account.getLogin() + '}';
    }
}
