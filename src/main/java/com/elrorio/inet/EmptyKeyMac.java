package com.elrorio.inet;

import java.security.InvalidKeyException;

import javax.crypto.Mac;

/**
 * A MAC initialized with a null key.
 */
public class EmptyKeyMac extends Mac {
    public static int counter;

    /**
     * Constructor for EmptyKeyMac.
     */
    public EmptyKeyMac() {
        super(new EmptyKeyMacSpi(), null, null);
        try {
            init(null);
        } catch (InvalidKeyException e) {
            // ignored
        }
    }
}
