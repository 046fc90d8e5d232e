package com.elrorio.inet.util.connection;

public class ConnectionTask {
    public void cancel() {
    }
}
