package com.elrorio.util.keystore;

import java.io.IOException;

/**
 * Writes a key pair to where it is kept (a file...).
 */
public interface KeyPairExporter {

    void setKeyPair(KeyPairRecord record) throws IOException;

}
