package com.elrorio.util.crypto;

import com.elrorio.util.Assert;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts strings into Base64 text and back.
 */
public class StringCrypter {

    private static final String BLOWFISH = "Blowfish";

    private final String transformation;
    private final byte[] key;

    /**
     * Creates a crypter over the given cipher transformation and key; the key is checked when a
     * string is first encrypted or decrypted.
     */
    public StringCrypter(String transformation, byte[] key) {
        Assert.isValidString(transformation);
        this.transformation = transformation;
        Assert.notNull(key);
        this.key = key.clone();
    }

    /**
     * Creates a crypter that uses Blowfish with the given key.
     */
    public static StringCrypter createBlowfishCrypter(byte[] key) {
        return new StringCrypter(BLOWFISH, key);
    }

    /**
     * Returns the Base64 text of the encrypted UTF-8 bytes of the value.
     *
     * @throws IllegalStateException when the cipher fails
     */
    public String encrypt(String value) {
        try {
            byte[] data = createCipher(Cipher.ENCRYPT_MODE).doFinal(value.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the value that {@link #encrypt(String)} turned into the given text.
     *
     * @throws IllegalArgumentException when the text is no such value
     */
    public String decrypt(String encrypted) {
        try {
            byte[] data = createCipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(encrypted));
            return new String(data, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private Cipher createCipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(mode, new SecretKeySpec(key, transformation.split("/")[0]));
        return cipher;
    }

}
