package com.elrorio.inet;

import java.security.PrivateKey;
import java.security.PublicKey;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventHandler;

/**
 * Asks to verify an SSH signature blob over data with a public key; handled only where it verifies.
 */
public class DataSender extends AbstractEvent {
    private final byte[] data;
    private final byte[] signature;
    private final PublicKey key;

    public DataSender(Session session, byte[] data, byte[] signature, PublicKey key) {
        super(session);
        this.data = data;
        this.signature = signature;
        this.key = key;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getSignature() {
        return signature;
    }

    public PublicKey getKey() {
        return key;
    }

    /** Lets the session's key handlers verify it; a {@link com.elrorio.util.event.HandleException} where none does. */
    public DataSender execute() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).verifySignature(this);
    }

    /** Answers {@link DataSender}. */
    public interface Handler extends EventHandler {
        void verifySignature(DataSender request);
    }
}
