package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * SSH_MSG_USERAUTH_PK_OK: tells the client that the public key it offered (algorithm and blob) would
 * be taken, so that it signs with it.
 */
public class KeyDelivery extends PendingMessage {
    private final String algorithm;
    private final byte[] key;

    public KeyDelivery(Session session, String algorithm, byte[] key) {
        super(session);
        this.algorithm = algorithm;
        this.key = key;
    }

    /** @return the message, ready to send */
    public KeyDelivery create() {
        return this;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public byte[] getKey() {
        return key;
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    public String getParametersString() {
        return algorithm;
    }

    protected void accept(EventHandler handler) {
    }
}
