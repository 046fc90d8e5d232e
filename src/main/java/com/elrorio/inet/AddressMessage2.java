package com.elrorio.inet;

public class AddressMessage2 extends PendingMessage {
    private String argument;
    private Object value;
    private Session session;

    public AddressMessage2(Session session, Object value) {
        this.session = session;
        this.value = value;
    }

    public Session getSession() {
        return session;
    }

    public String getArgument() {
        return argument;
    }

    public void setHandled() {
    }

    public Object getValue() {
        return value;
    }
}
