package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public abstract class DataMessage {
    private Session session;
    public Object channelId;

    public DataMessage(Session session) {
        this.session = session;
    }

    public Object previewLength(int value) {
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
