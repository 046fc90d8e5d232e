package com.elrorio.inet;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.spec.SecretKeySpec;

/**
 * The key and initial vector a key file's cipher takes from a passphrase: the key is the run of
 * MD5 digests over the passphrase (and the first eight bytes of the file's initial vector as
 * salt, where the file names one), each digest after the first starting with the one before it;
 * the initial vector is the file's, or zeros.
 */
public class PassphraseKey {
    private static final int SALT_LENGTH = 8;

    private final byte[] passphrase;
    private final byte[] iv;

    public PassphraseKey(String passphrase) {
        this(passphrase, null);
    }

    public PassphraseKey(String passphrase, byte[] iv) {
        this.passphrase = passphrase.getBytes(StandardCharsets.UTF_8);
        this.iv = iv == null ? null : (byte[]) iv.clone();
    }

    public SecretKeySpec deriveKey(String algorithm, int keySize) throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] key = new byte[keySize];
        byte[] digest = new byte[0];
        for (int done = 0; done < keySize; done += digest.length) {
            md5.update(digest);
            md5.update(passphrase);
            if (iv != null) {
                md5.update(iv, 0, Math.min(SALT_LENGTH, iv.length));
            }
            digest = md5.digest();
            System.arraycopy(digest, 0, key, done, Math.min(digest.length, keySize - done));
        }
        return new SecretKeySpec(key, algorithm);
    }

    public byte[] deriveIv(int blockSize) {
        byte[] result = new byte[blockSize];
        if (iv != null) {
            System.arraycopy(iv, 0, result, 0, Math.min(blockSize, iv.length));
        }
        return result;
    }
}
