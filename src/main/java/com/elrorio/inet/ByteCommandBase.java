package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public abstract class ByteCommandBase {
    private long value;
    private Session session;
    public Object requestId;
    public Object commandCode;
    public Object commandId;
    public Object id;
    public Object channel;

    public ByteCommandBase(Session session, long value) {
        this.session = session;
        this.value = value;
    }

    public Object nextRequestId(Session session) {
        return null;
    }

    public Object nextCommandCode(Session session) {
        return null;
    }

    public Object nextId(Session session) {
        return null;
    }

    public Object nextCommandId(Session session) {
        return null;
    }

    public Object nextMessageNo(Session session) {
        return null;
    }

    public void send() {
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
