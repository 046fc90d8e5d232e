package com.elrorio.inet;

public class LoginTask {
    private boolean error;
    private Connector2 connection;
    private String username;

    public void setUsername(String text) {
        this.username = text;
    }

    public void setConnection(Connector2 connector2) {
        this.connection = connector2;
    }

    public void run() {
    }

    public boolean getError() {
        return error;
    }
}
