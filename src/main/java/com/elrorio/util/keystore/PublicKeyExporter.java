package com.elrorio.util.keystore;

import java.io.IOException;

/**
 * Writes a public key to where it is kept (a file...).
 */
public interface PublicKeyExporter {

    void setPublicKey(PublicKeyRecord record) throws IOException;

}
