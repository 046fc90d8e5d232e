package com.elrorio.inet;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes the JCE ciphers of the SSH transport from a transformation name ("algorithm/mode/padding"),
 * a provider (or none) and the derived key and IV.
 */
public final class CipherFactory {
    private CipherFactory() {
    }

    public static KeyExchangeResult encryptor(String algorithm, String provider, byte[] key, byte[] iv) {
        return create(Cipher.ENCRYPT_MODE, algorithm, provider, key, iv);
    }

    public static KeyExchangeResult decryptor(String algorithm, String provider, byte[] key, byte[] iv) {
        return create(Cipher.DECRYPT_MODE, algorithm, provider, key, iv);
    }

    private static KeyExchangeResult create(int mode, String algorithm, String provider, byte[] key, byte[] iv) {
        try {
            Cipher cipher = provider == null || provider.length() == 0
                    ? Cipher.getInstance(algorithm) : Cipher.getInstance(algorithm, provider);
            String keyAlgorithm = algorithm.indexOf('/') < 0 ? algorithm : algorithm.substring(0, algorithm.indexOf('/'));
            cipher.init(mode, new SecretKeySpec(key, keyAlgorithm), new IvParameterSpec(iv));
            return new KeyExchangeResult(cipher, iv.length);
        } catch (Exception e) {
            throw new IllegalStateException(algorithm, e);
        }
    }
}
