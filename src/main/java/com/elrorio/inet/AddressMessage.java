package com.elrorio.inet;

public class AddressMessage extends PendingMessage {
    private Session session;

    public AddressMessage(Session session) {
        this.session = session;
    }
}
