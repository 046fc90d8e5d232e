package com.elrorio.inet;

/**
 * A MAC algorithm of the SSH transport: its key length, and the MAC it makes from a derived key.
 */
public interface CipherAlgorithm {
    int getLimit();

    CipherResult create(byte[] key);
}
