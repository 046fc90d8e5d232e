package com.elrorio.util.keystore;

import java.io.IOException;

/**
 * Reads a public key from where it is kept (a file...).
 */
public interface PublicKeyImporter {

    PublicKeyRecord getPublicKey() throws IOException;

}
