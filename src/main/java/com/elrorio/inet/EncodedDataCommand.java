package com.elrorio.inet;

public class EncodedDataCommand {
    private long id;
    private String text;
    private Session session;

    public Session getSession() {
        return session;
    }

    public String getText() {
        return text;
    }

    public long getId() {
        return id;
    }

    public void setHandled() {
    }
}
