package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ServiceRequest extends PendingMessage {

    // The message's name, hidden like those of the other messages.
    private static final String NAME = "";

    private final String username;
    private final String password;

    public ServiceRequest(Session session, String username, String password) {
        super(session);
        Assert.notNull(username);
        Assert.notNull(password);
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getName() {
        return NAME;
    }

    public String getParametersString() {
        return username + " " + password;
    }

    public void setHandled() {
        super.setHandled();
    }

    protected void accept(EventHandler handler) {
        ((ServiceRequest.Handler) handler).handleLogin(this);
    }

    public interface Handler extends EventHandler {

        void handleLogin(ServiceRequest message);
    }
}
