package com.elrorio.inet;

public class EncodedDataCommand {
    private Object id;
    private Object text;
    private Session session;

    public Session getSession() {
        return session;
    }

    public Object getText() {
        return text;
    }

    public Object getId() {
        return id;
    }

    public void setHandled() {
    }
}
