package com.elrorio.inet;

public class ParameterizedCommand {
    private String key;
    private Session session;

    public Session getSession() {
        return session;
    }

    public String getKey() {
        return key;
    }

    public void setHandled() {
    }
}
