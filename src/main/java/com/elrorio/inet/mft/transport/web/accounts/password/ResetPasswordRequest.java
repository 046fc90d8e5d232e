package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.mft.NonCompliantPasswordException;
import com.elrorio.inet.ResetPasswordException;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Sets the new password of the user a lost-password challenge was made for. A password the
 * domain's policy refuses fails with its {@link NonCompliantPasswordException}; any other failure,
 * or no one handling the request, with a {@link ResetPasswordException}.
 */
public class ResetPasswordRequest extends AbstractEvent {
    private final Challenge challenge;
    private final String newPassword;
    private Throwable error;

    public ResetPasswordRequest(EventContext context, Challenge challenge, String newPassword) {
        super(context);
        this.challenge = challenge;
        this.newPassword = newPassword;
    }

    public ResetPasswordRequest fire() throws ResetPasswordException, NonCompliantPasswordException {
        iterateHandlers();
        if (error instanceof NonCompliantPasswordException) {
            throw (NonCompliantPasswordException) error;
        }
        if (error != null) {
            throw new ResetPasswordException(error);
        }
        if (!isHandled()) {
            throw new ResetPasswordException();
        }
        return this;
    }

    public Challenge getChallenge() {
        return challenge;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setError(Throwable error) {
        if (this.error == null) {
            this.error = error;
        }
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ResetPasswordRequest request);
    }
}
