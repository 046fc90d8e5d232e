package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventHandler;

/**
 * The result of a key exchange, for the session's transport: the shared secret K (as an mpint),
 * the exchange hash H and the hash the keys are derived with.
 */
public class UpdateMessage extends AbstractEvent {
    private final Session session;
    private final byte[] secret;
    private final byte[] hash;
    private final KeyDeriver deriver;

    public UpdateMessage(Session session, byte[] secret, byte[] hash, KeyDeriver deriver) {
        super(session);
        Assert.notNull(session);
        this.session = session;
        this.secret = secret;
        this.hash = hash;
        this.deriver = deriver;
    }

    public Session getSession() {
        return session;
    }

    public byte[] getSecret() {
        return secret;
    }

    public byte[] getHash() {
        return hash;
    }

    public KeyDeriver getDeriver() {
        return deriver;
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((UpdateHandler) handler).onUpdate(this);
    }
}
