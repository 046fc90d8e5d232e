package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public abstract class PayloadCommandBase {
    private Session session;

    public PayloadCommandBase(Session session) {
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
