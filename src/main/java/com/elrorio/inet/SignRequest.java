package com.elrorio.inet;

import java.security.PrivateKey;
import java.security.PublicKey;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventHandler;

/**
 * Asks for the SSH signature blob of data signed with a private key.
 */
public class SignRequest extends AbstractEvent {
    private final PrivateKey key;
    private final byte[] data;
    private byte[] signature;

    public SignRequest(Session session, PrivateKey key, byte[] data) {
        super(session);
        this.key = key;
        this.data = data;
    }

    public PrivateKey getKey() {
        return key;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    /** Lets the session's key handlers answer it. */
    public SignRequest execute() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).signMessage(this);
    }

    /** Answers {@link SignRequest}. */
    public interface Handler extends EventHandler {
        void signMessage(SignRequest request);
    }
}
