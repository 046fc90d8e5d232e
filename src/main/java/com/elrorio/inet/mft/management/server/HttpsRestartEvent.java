package com.elrorio.inet.mft.management.server;

import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

/**
 * Raised when the server's keystore has changed: the web server restarts HTTPS with the new keys.
 */
public class HttpsRestartEvent extends AbstractEvent {

    private final CertificateMap certificates;
    private final PublicKeyMap publicKeys;
    private final KeyPairMap keyPairs;
    private final PgpKeystore pgpKeystore;

    public HttpsRestartEvent(EventContext context, CertificateMap certificates, PublicKeyMap publicKeys, KeyPairMap keyPairs, PgpKeystore pgpKeystore) {
        super(context);
        this.certificates = certificates;
        this.publicKeys = publicKeys;
        this.keyPairs = keyPairs;
        this.pgpKeystore = pgpKeystore;
    }

    public CertificateMap getCertificates() {
        return certificates;
    }

    public PublicKeyMap getPublicKeys() {
        return publicKeys;
    }

    public KeyPairMap getKeyPairs() {
        return keyPairs;
    }

    public PgpKeystore getPgpKeystore() {
        return pgpKeystore;
    }

    public HttpsRestartEvent raise() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ServiceLifecycleListener) handler).handle(this);
    }
}
