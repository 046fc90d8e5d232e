package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public abstract class PayloadMessage {
    private Session session;
    public Object channel;

    public PayloadMessage(Session session) {
        this.session = session;
    }

    public Object dumpLength(int value) {
        return null;
    }
    private String parametersString;
    private String name;

    public String getName() {
        return name;
    }

    public String getParametersString() {
        return parametersString;
    }

    protected void accept(EventHandler eventHandler) {
    }
}
