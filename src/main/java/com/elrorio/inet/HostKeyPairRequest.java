package com.elrorio.inet;

public class HostKeyPairRequest {
    private Session session;

    public HostKeyPairRequest(Session session) {
        this.session = session;
    }

    public Object execute() {
        return null;
    }
}
