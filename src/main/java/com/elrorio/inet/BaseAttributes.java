package com.elrorio.inet;

public abstract class BaseAttributes {
    public static void setLocalVersion(Session session, ProtocolVersion protocolVersion) {
    }

    public static void setRemoteVersion(Session session, ProtocolVersion protocolVersion) {
    }

    public static ProtocolVersion getProtocolVersion(Session session) {
        return null;
    }
}
