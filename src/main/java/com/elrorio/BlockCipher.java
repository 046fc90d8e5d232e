package com.elrorio;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES over single 8-byte blocks (ECB, no padding); the key is the first
 * eight bytes of the given key material.
 */
public class BlockCipher {

    private final Cipher encryptor;
    private final Cipher decryptor;

    public BlockCipher(byte[] key) {
        try {
            javax.crypto.SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key));
            encryptor = Cipher.getInstance("DES/ECB/NoPadding");
            encryptor.init(Cipher.ENCRYPT_MODE, secretKey);
            decryptor = Cipher.getInstance("DES/ECB/NoPadding");
            decryptor.init(Cipher.DECRYPT_MODE, secretKey);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public int getBlockSize() {
        return 8;
    }

    public void encryptBlock(byte[] in, int inOffset, byte[] out, int outOffset) {
        transform(encryptor, in, inOffset, out, outOffset);
    }

    public void decryptBlock(byte[] in, int inOffset, byte[] out, int outOffset) {
        transform(decryptor, in, inOffset, out, outOffset);
    }

    private void transform(Cipher cipher, byte[] in, int inOffset, byte[] out, int outOffset) {
        try {
            cipher.doFinal(in, inOffset, getBlockSize(), out, outOffset);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
