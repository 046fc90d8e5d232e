package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Changes the password of an account: fired in the context it names (a session or a domain), a
 * {@link Handler} checks the old password (where one is given) and the new one, and sets it, or
 * keeps the error that {@link #execute()} throws.
 */
public class PasswordChange extends AbstractEvent {
    private final String login;
    private final String oldPassword;
    private final String newPassword;
    private Exception error;

    public PasswordChange(EventContext context, String login, String oldPassword, String newPassword) {
        super(context);
        this.login = login;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    /** A change with no old password to check (a reset). */
    public PasswordChange(EventContext context, String login, String newPassword) {
        this(context, login, null, newPassword);
    }

    public String getLogin() {
        return login;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setError(Exception exception) {
        this.error = exception;
    }

    /** @return what a handler refused the change with, or null */
    public Exception getError() {
        return error;
    }

    /**
     * Fires the change.
     * @throws AccountNotFoundException where no account has the login
     * @throws InvalidPasswordException where the old password doesn't match
     * @throws PasswordPolicyException where the new password breaks the policy
     */
    public void execute() throws AccountNotFoundException, InvalidPasswordException, PasswordPolicyException {
        error = null;
        iterateHandlers();
        if (error instanceof AccountNotFoundException) throw (AccountNotFoundException) error;
        if (error instanceof InvalidPasswordException) throw (InvalidPasswordException) error;
        if (error instanceof PasswordPolicyException) throw (PasswordPolicyException) error;
        if (error != null || !isHandled()) throw new InvalidPasswordException(login);
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /** Handles a {@link PasswordChange}. */
    public interface Handler extends EventHandler {
        void handle(PasswordChange change);
    }
}
