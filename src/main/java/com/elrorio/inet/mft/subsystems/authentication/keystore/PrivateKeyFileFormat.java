package com.elrorio.inet.mft.subsystems.authentication.keystore;

import java.security.PrivateKey;

/**
 * Writes a private key as the content of a key file of one format.
 */
public interface PrivateKeyFileFormat {
    byte[] format(PrivateKey key) throws Exception;
}
