package com.elrorio.util.keystore.files;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

/**
 * Loads a {@link KeyStore} of one type from a stream.
 *
 * @see KeyStoreFile
 */
public interface KeyStoreReader {

    KeyStore read(InputStream stream, String password) throws IOException;

}
