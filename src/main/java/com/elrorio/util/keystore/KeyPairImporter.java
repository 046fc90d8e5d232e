package com.elrorio.util.keystore;

import java.io.IOException;

/**
 * Reads a key pair from where it is kept (a file...).
 */
public interface KeyPairImporter {

    KeyPairRecord getKeyPair() throws IOException;

}
