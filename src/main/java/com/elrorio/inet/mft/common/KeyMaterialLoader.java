package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.keystore.KeyPairRecord;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * Asks the server's keystore for the key pair (and its certificate chain) stored under an
 * alias.
 */
public class KeyMaterialLoader extends AbstractEvent {

    private final String alias;
    private KeyPairRecord record;

    public KeyMaterialLoader(EventContext context, String alias) {
        super(context);
        Assert.notNull(alias);
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    public void setKeyPair(KeyPairRecord record) {
        Assert.notNull(record);
        this.record = record;
        setHandled();
    }

    /** @throws HandleException where the keystore holds no key pair under the alias */
    public KeyMaterialLoader load() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    public KeyPair getKeyPair() {
        return record.getKeyPair();
    }

    public PrivateKey getPrivateKey() {
        return record.getPrivate();
    }

    public Certificate[] getCertificateChain() {
        return record.getCertificates();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((KeystoreHandler) handler).handle(this);
    }
}
