package com.elrorio.inet.mft;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks a domain's data store to delete an account.
 */
public class UserDeleter extends AbstractEvent {

    private final String login;

    public UserDeleter(EventContext context, String login) {
        super(context);
        this.login = login;
    }

    public String getLogin() {
        return login;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public UserDeleter execute() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((AccountDeleteHandler) handler).deleteAccount(this);
    }
}
