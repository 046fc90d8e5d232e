package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.PendingMessage;
import com.elrorio.inet.Session;
import com.elrorio.util.event.EventHandler;

public final class ServerActionEvent extends PendingMessage {

    public ServerActionEvent(Session session) {
        super(session);
    }

    public String getName() {
        return "";
    }

    public String getParametersString() {
        return "";
    }

    protected void accept(EventHandler handler) {
        ((ServerActionHandler) handler).handle(this);
    }
}
