package com.elrorio.inet.mft.management.client.gui.keyactions;

/** A PGP key whose name the key store holds already. */
public final class DuplicateKeyException extends Exception {

    private final String keyName;

    public DuplicateKeyException(String keyName, Throwable cause) {
        super(keyName, cause);
        this.keyName = keyName;
    }

    public String getKeyName() {
        return keyName;
    }
}
