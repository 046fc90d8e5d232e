package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import java.security.KeyPair;

/** Asks for a certificate request of a key pair to be written to a file. */
public final class KeyPairEvent extends AbstractEvent {

    private final String principal;
    private final KeyPair keyPair;
    private final String path;
    private Throwable error;

    public KeyPairEvent(EventContext context, String principal, KeyPair keyPair, String path) {
        super(context);
        Assert.notNull(principal);
        this.principal = principal;
        Assert.notNull(keyPair);
        this.keyPair = keyPair;
        Assert.notNull(path);
        this.path = path;
    }

    public String getPrincipal() {
        return principal;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public String getPath() {
        return path;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    /** Writes the certificate request of the key pair to the path. */
    public void export() throws Throwable {
        iterateHandlers();
        if (error != null) throw error;
        assertHandled();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((KeyPairEventHandler) handler).handle(this);
    }
}
