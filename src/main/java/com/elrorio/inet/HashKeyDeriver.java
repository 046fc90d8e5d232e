package com.elrorio.inet;

/**
 * The key derivation of the Diffie-Hellman group exchanges, over SHA-1.
 */
public class HashKeyDeriver extends KeyDeriver {
    public HashKeyDeriver() {
        super("SHA-1");
    }
}
