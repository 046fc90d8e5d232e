package com.elrorio.inet;

import com.elrorio.inet.protocol.Responder;
import com.elrorio.inet.util.connection.Connection;

public class DataTransfer {
    private boolean done;
    private Responder responder;
    private Connection connection;
    private Session session;

    public DataTransfer(Session session, Connection connection, Responder responder) {
        this.session = session;
        this.connection = connection;
        this.responder = responder;
    }

    public boolean isDone() {
        return done;
    }

    public void cancel() {
    }

    public void waitUntilDone() {
    }
}
