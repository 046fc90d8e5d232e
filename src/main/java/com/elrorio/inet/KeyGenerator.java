package com.elrorio.inet;

import java.security.PrivateKey;
import java.security.PublicKey;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventHandler;

/**
 * Asks for the public key an SSH blob of the named format stands for.
 */
public class KeyGenerator extends AbstractEvent {
    private final String format;
    private final byte[] encodedKey;
    private PublicKey key;

    public KeyGenerator(Session session, String format, byte[] encodedKey) {
        super(session);
        this.format = format;
        this.encodedKey = encodedKey;
    }

    public String getFormat() {
        return format;
    }

    public byte[] getEncodedKey() {
        return encodedKey;
    }

    public PublicKey getPublicKey() {
        return key;
    }

    public void setKey(PublicKey key) {
        this.key = key;
    }

    /** Lets the session's key handlers answer it. */
    public KeyGenerator execute() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).receivePublicKey(this);
    }

    /** Answers {@link KeyGenerator}. */
    public interface Handler extends EventHandler {
        void receivePublicKey(KeyGenerator request);
    }
}
