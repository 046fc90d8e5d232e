package com.elrorio.inet;

public class GreetingWriter {
    private ProtocolVersion protocolVersion;
    private Session session;

    public GreetingWriter(Session session, ProtocolVersion protocolVersion) {
        this.session = session;
        this.protocolVersion = protocolVersion;
    }

    public void write() {
    }
}
