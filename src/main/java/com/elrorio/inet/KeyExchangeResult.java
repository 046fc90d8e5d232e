package com.elrorio.inet;

import javax.crypto.Cipher;

/**
 * The cipher of one direction of an SSH transport, keyed for the connection; without a JCE cipher
 * it leaves the data as it is (the "none" cipher).
 */
public class KeyExchangeResult {
    private final Cipher cipher;
    private final int blockSize;

    public KeyExchangeResult(Cipher cipher, int blockSize) {
        this.cipher = cipher;
        this.blockSize = blockSize;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public byte[] update(byte[] data, int offset, int length) {
        if (cipher == null) {
            byte[] copy = new byte[length];
            System.arraycopy(data, offset, copy, 0, length);
            return copy;
        }
        byte[] result = cipher.update(data, offset, length);
        return result == null ? new byte[0] : result;
    }
}
