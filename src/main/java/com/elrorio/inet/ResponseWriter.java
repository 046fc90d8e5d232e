package com.elrorio.inet;

public class ResponseWriter {
    private ProtocolVersion protocolVersion;
    private Session session;

    public ResponseWriter(Session session, ProtocolVersion protocolVersion) {
        this.session = session;
        this.protocolVersion = protocolVersion;
    }

    public void write() {
    }
}
