package com.elrorio.inet;

import java.security.PrivateKey;
import java.security.PublicKey;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventHandler;

/**
 * Asks for the raw signature inside an SSH signature blob.
 */
public class SignedDataRequest2 extends AbstractEvent {
    private final byte[] blob;
    private byte[] signature;

    public SignedDataRequest2(Session session, byte[] blob) {
        super(session);
        this.blob = blob;
    }

    public byte[] getBlob() {
        return blob;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    /** Lets the session's key handlers answer it. */
    public SignedDataRequest2 execute() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).decodeMessage(this);
    }

    /** Answers {@link SignedDataRequest2}. */
    public interface Handler extends EventHandler {
        void decodeMessage(SignedDataRequest2 request);
    }
}
