package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public abstract class SimpleSessionEvent {
    private Session session;

    public SimpleSessionEvent(Session session) {
        this.session = session;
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
