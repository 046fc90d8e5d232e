package com.elrorio.inet;

import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * SSH_MSG_KEXDH_REPLY: the server's host key blob, its Diffie-Hellman public value f and its
 * signature of the exchange hash. The server only sends it.
 */
public class DhReplyMessage extends PendingMessage {
    private final byte[] hostKey;
    private final byte[] publicValue;
    private final byte[] signature;

    public DhReplyMessage(Session session, byte[] hostKey, byte[] publicValue, byte[] signature) {
        super(session);
        this.hostKey = hostKey;
        this.publicValue = publicValue;
        this.signature = signature;
    }

    public byte[] getHostKey() {
        return hostKey;
    }

    public byte[] getPublicValue() {
        return publicValue;
    }

    public byte[] getSignature() {
        return signature;
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    public String getParametersString() {
        return HexFormat.formatData(publicValue, 0, displayLength(publicValue.length));
    }

    protected void accept(EventHandler handler) {
    }
}
