package com.elrorio;

/**
 * Signs data and checks signatures.
 */
public interface Signer {

    byte[] sign(byte[] data);

    boolean verify(byte[] data, byte[] signature);
}
