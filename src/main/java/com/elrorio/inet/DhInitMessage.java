package com.elrorio.inet;

import java.math.BigInteger;

import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * SSH_MSG_KEXDH_INIT: the client's Diffie-Hellman public value e (an mpint).
 */
public class DhInitMessage extends PendingMessage {
    private final byte[] publicValueBytes;

    public DhInitMessage(Session session, byte[] publicValueBytes) {
        super(session);
        this.publicValueBytes = publicValueBytes;
    }

    public byte[] getPublicValueBytes() {
        return publicValueBytes;
    }

    public BigInteger getPublicValue() {
        return new BigInteger(publicValueBytes);
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    public String getParametersString() {
        return HexFormat.formatData(publicValueBytes, 0, displayLength(publicValueBytes.length));
    }

    protected void accept(EventHandler handler) {
        ((DhInitHandler) handler).handle(this);
    }
}
