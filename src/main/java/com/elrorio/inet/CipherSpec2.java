/*
 * Describes one symmetric cipher by a display name, a JCE transformation string and a key size,
 * and turns a PassphraseKey into an initialized Cipher. The constructor splits the algorithm out
 * of the transformation once. initCipher later hands that algorithm and the key size to the key
 * derivation, while the IV length follows the cipher's block size. All fields are final, so an
 * instance does not change after construction.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public class CipherSpec2 {

    private static final char SEPARATOR = '/';

    private final String name;
    private final String algorithm;
    private final String transformation;
    private final int keySize;

    /**
     * name and transformation are checked with Assert.isValidString, and keySize with
     * Assert.greater against zero, before any field is set.
     */
    public CipherSpec2(String name, String transformation, int keySize) {
        Assert.isValidString(name);
        Assert.isValidString(transformation);
        Assert.greater(keySize, 0L, text);
        this.name = name;
        this.transformation = transformation;
        this.keySize = keySize;
        // The algorithm is everything before the first '/'. For example, "AES/CBC/PKCS5Padding"
        // gives "AES", while a transformation without '/', such as "RC4", is used whole.
        int index = this.transformation.indexOf(SEPARATOR);
        algorithm = index >= 0 ? this.transformation.substring(0, index) : this.transformation;
    }

    public String getName() {
        return name;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getTransformation() {
        return transformation;
    }

    public int getKeySize() {
        return keySize;
    }

    /**
     * Returns a cipher that is not initialized yet; the caller must call init before using it.
     */
    public Cipher createCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        return Cipher.getInstance(transformation);
    }

    /**
     * Derives the key from rsaKey for this spec's algorithm and key size, and derives an IV whose
     * length is the cipher's block size. cipherMode is one of the Cipher mode constants, such as
     * Cipher.ENCRYPT_MODE.
     */
    public Cipher initCipher(PassphraseKey rsaKey, int cipherMode) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
        boolean b = KeyPairSpec.trace;
        Cipher res;
        // The instance has to exist before init because its block size fixes the IV length, for
        // example 16 bytes for AES.
        res = Cipher.getInstance(transformation);
        res.init(cipherMode,
                rsaKey.deriveKey(algorithm, keySize),
                new IvParameterSpec(rsaKey.deriveIv(res.getBlockSize())));
        if (AbstractEvent.counter != 0) {
            KeyPairSpec.trace = !b;
        }
        return res;
    }

    private static final String text;

    static {
        String pid;
        pid = "";
        text = decodeString(toKeyChars(pid));
    }

    private static char[] toKeyChars(String pid) {
        final char[] chars = pid.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 12;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(final char[] s) {
        for (int i = 0, l = s.length; i < l; i++) {
            s[i] ^= getCipherChar(i);
        }
        return new String(s).intern();
    }

    private static int getCipherChar(int index) {
        switch (index % 5) {
            case 0:
                return ')';
            case 1:
                return '6';
            case 2:
                return '\r';
            case 3:
                return '_';
            default:
                return '\f';
        }
    }
}
