package com.elrorio.inet;

import java.util.Collection;

public class ServerProtocolHandler {
    private ProtocolVersion protocolVersion;
    private String text;
    private long value;

    public ServerProtocolHandler(long value, String text, ProtocolVersion protocolVersion) {
        this.value = value;
        this.text = text;
        this.protocolVersion = protocolVersion;
    }

    public void bind(Class classValue, ProtocolListener protocolListener) {
    }

    public Collection getHandlers(Class classValue) {
        return null;
    }
}
