package com.elrorio.inet;

/**
 * The "none" cipher: no key, blocks of 8 bytes, data left as it is.
 */
public class NoneCipher implements KexAlgorithm {
    public int getKeySize() {
        return 0;
    }

    public int getBlockSize() {
        return 8;
    }

    public KeyExchangeResult encrypt(byte[] key, byte[] iv) {
        return new KeyExchangeResult(null, 8);
    }

    public KeyExchangeResult decrypt(byte[] key, byte[] iv) {
        return new KeyExchangeResult(null, 8);
    }
}
