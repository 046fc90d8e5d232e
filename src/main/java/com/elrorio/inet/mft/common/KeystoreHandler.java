package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * The server's keystore: it hands key pairs and the PGP keys to the domains' services.
 */
public interface KeystoreHandler extends EventHandler {

    void handle(KeyMaterialLoader loader);

    void handle(PgpKeystoreRequest request);
}
