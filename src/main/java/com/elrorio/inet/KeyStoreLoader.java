package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.PublicKeyMap;

/**
 * Asks the domain's keystore for its trusted certificates and public keys.
 */
public class KeyStoreLoader extends AbstractEvent {

    private CertificateMap certificates;
    private PublicKeyMap publicKeys;

    public KeyStoreLoader(EventContext context) {
        super(context);
    }

    public KeyStoreLoader load() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    public void setKeys(CertificateMap certificates, PublicKeyMap publicKeys) {
        this.certificates = certificates;
        this.publicKeys = publicKeys;
        setHandled();
    }

    public CertificateMap getCertificates() {
        return certificates;
    }

    public PublicKeyMap getPublicKeys() {
        return publicKeys;
    }

    protected void accept(EventHandler handler) {
        ((DeleteAccountAction) handler).handle(this);
    }
}
