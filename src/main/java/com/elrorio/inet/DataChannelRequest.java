package com.elrorio.inet;

public class DataChannelRequest {
    private Session session;

    public DataChannelRequest(Session session) {
        this.session = session;
    }

    public Object execute() {
        return null;
    }
}
