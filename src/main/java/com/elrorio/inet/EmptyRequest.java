package com.elrorio.inet;

public class EmptyRequest extends ExchangeMessage {
    private Session session;

    public EmptyRequest(Session session) {
        this.session = session;
    }
}
