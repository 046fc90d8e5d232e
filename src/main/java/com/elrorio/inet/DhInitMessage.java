package com.elrorio.inet;

import java.math.BigInteger;

public class DhInitMessage {
    private byte[] publicValueBytes;
    private BigInteger publicValue;
    private Session session;

    public Session getSession() {
        return session;
    }

    public BigInteger getPublicValue() {
        return publicValue;
    }

    public void setHandled() {
    }

    public byte[] getPublicValueBytes() {
        return publicValueBytes;
    }
}
