package com.elrorio.inet;

import com.elrorio.inet.protocol.ProtocolProperties;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.ftp2.Data2;
import com.elrorio.inet.client.Packet;

public abstract class BaseProtocolSession {
    private Object charset;
    private ProtocolProperties protocolProperties;
    private Connection connection;
    private int value;

    public BaseProtocolSession(int value, Connection connection, ProtocolProperties protocolProperties) {
        this.value = value;
        this.connection = connection;
        this.protocolProperties = protocolProperties;
    }

    public void init() {
    }

    public void registerType(int value, Class classValue) {
    }

    public Packet exchange(Packet request) {
        return null;
    }

    public Object getCharset() {
        return charset;
    }

    public void send(SymlinkPacket symlinkPacket) {
    }

    protected void registerCommands() {
    }

    public Data2 createChannel(String text) {
        return null;
    }

    public Data2 createChildChannel(Data2 data2, String text) {
        return null;
    }

    public Data2 createFilteredChannel(Data2 data2, String text, ArgumentList argumentList) {
        return null;
    }

    protected void checkError(Packet packet, Packet packet2) {
    }

    protected void checkResponse(Packet packet, Packet packet2) {
    }
}
