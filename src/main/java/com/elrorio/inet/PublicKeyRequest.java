package com.elrorio.inet;

import java.security.PrivateKey;
import java.security.PublicKey;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventHandler;

/**
 * Asks for the SSH blob of a public key (its format name and parameters).
 */
public class PublicKeyRequest extends AbstractEvent {
    private final PublicKey key;
    private byte[] encodedKey;

    public PublicKeyRequest(Session session, PublicKey key) {
        super(session);
        this.key = key;
    }

    public PublicKey getKey() {
        return key;
    }

    public byte[] getEncodedKey() {
        return encodedKey;
    }

    public void setEncodedKey(byte[] encodedKey) {
        this.encodedKey = encodedKey;
    }

    /** Lets the session's key handlers answer it. */
    public PublicKeyRequest execute() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).sendPublicKey(this);
    }

    /** Answers {@link PublicKeyRequest}. */
    public interface Handler extends EventHandler {
        void sendPublicKey(PublicKeyRequest request);
    }
}
