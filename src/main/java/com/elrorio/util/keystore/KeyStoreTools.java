package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.security.KeyStore;

/**
 * Helpers to create key stores.
 */
public class KeyStoreTools {

    private KeyStoreTools() {
    }

    /**
     * Returns a key store of the given type from the given provider ({@code null} or empty: the
     * first provider that has the type); the store is not loaded.
     */
    public static KeyStore create(String type, String provider) throws KeyStoreTools.OperationException {
        Assert.notNull(type);
        try {
            return StringTools.isValidString(provider)
                    ? KeyStore.getInstance(type, provider)
                    : KeyStore.getInstance(type);
        } catch (Exception e) {
            throw new KeyStoreTools.OperationException(e);
        }
    }

    /**
     * Returns an empty key store of the given type, loaded with the given password.
     */
    public static KeyStore create(String type, String password, String provider) throws KeyStoreTools.OperationException {
        Assert.notNull(password);
        KeyStore store = create(type, provider);
        try {
            store.load(null, password.toCharArray());
            return store;
        } catch (Exception e) {
            throw new KeyStoreTools.OperationException(e);
        }
    }

    /**
     * Thrown when a key store can't be created.
     */
    public static class OperationException extends Exception {

        public OperationException(Throwable cause) {
            super(cause);
        }

    }

}
