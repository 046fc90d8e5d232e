package com.elrorio.inet;

public class SecureTypeCommand extends PendingMessage {
    private Session session;

    public SecureTypeCommand(Session session) {
        this.session = session;
    }
}
