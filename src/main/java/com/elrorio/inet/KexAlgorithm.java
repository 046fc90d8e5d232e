package com.elrorio.inet;

/**
 * A cipher of the SSH transport: its key and block (IV) sizes, and the encryptor and decryptor it makes
 * from a derived key and IV.
 */
public interface KexAlgorithm {
    int getKeySize();

    int getBlockSize();

    KeyExchangeResult encrypt(byte[] key, byte[] iv);

    KeyExchangeResult decrypt(byte[] key, byte[] iv);
}
