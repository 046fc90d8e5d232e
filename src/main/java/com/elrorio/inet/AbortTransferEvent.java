package com.elrorio.inet;

public class AbortTransferEvent {
    private EventContext context;
    private Session session;

    public AbortTransferEvent(Session session) {
        this.session = session;
    }

    public EventContext getContext() {
        return context;
    }

    public void setHandled() {
    }

    public void fire() {
    }
}
