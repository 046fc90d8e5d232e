package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.PendingMessage;
import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class DomainOperationEvent extends PendingMessage {

    private final String target;

    public DomainOperationEvent(Session session, String target) {
        super(session);
        Assert.isValidString(target);
        this.target = target;
    }

    public String getTarget() {
        return target;
    }

    public String getName() {
        return "";
    }

    public String getParametersString() {
        return target;
    }

    protected void accept(EventHandler handler) {
        ((DomainOperationHandler) handler).handle(this);
    }
}
