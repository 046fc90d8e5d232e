package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Checks a new password against the password policy of a domain (where the domain has none,
 * any password passes).
 */
public class PasswordPolicyCheck extends AbstractEvent {

    private final char[] password;
    private PasswordValidationException error;

    public PasswordPolicyCheck(EventContext domain, char[] password) {
        super(domain);
        Assert.notNull(password);
        this.password = password;
    }

    public char[] getPassword() {
        return password;
    }

    public void setError(PasswordValidationException error) {
        if (this.error == null) {
            this.error = error;
        }
    }

    /** @throws PasswordValidationException where the policy refuses the password */
    public PasswordPolicyCheck verify() throws PasswordValidationException {
        iterateHandlers();
        if (error != null) {
            throw error;
        }
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(PasswordPolicyCheck check);
    }
}
