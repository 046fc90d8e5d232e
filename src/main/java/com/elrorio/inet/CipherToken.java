/*
 * Holds a key entry made of a key id, an algorithm name, a mode, key bytes, cipher data and a tag,
 * and converts it between encrypted and plain form through a CipherRegistry. The static label,
 * decoded at class load, is the algorithm name that marks plain data, and isChanged reports
 * whether a token's algorithm differs from it. decrypt and rekey leave the token untouched and
 * return a new one. Both byte arrays are copied on construction and on each getter call, so
 * callers cannot change a token's bytes.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import lombok.Getter;

public class CipherToken {

    /**
     * Algorithm name that isChanged compares against, ignoring case; decrypt stamps it on the
     * token it returns.
     */
    public static final String label;

    @Getter
    private final String keyId;
    private final String algorithm;
    @Getter
    private final String mode;
    private final byte[] key;
    private final byte[] cipherData;
    @Getter
    private final String tag;

    private static final String[] strings;

    static {
        label = decodeString(decodeChars(""));
        strings = new String[]{
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars(""))
        };
    }

    public CipherToken(final String keyId, final String algorithm,
                       final String mode, final byte[] key,
                       final byte[] cipherData, final String tag) {
        Assert.notNull(keyId);
        Assert.notNull(algorithm);
        Assert.notNull(mode);
        Assert.notNull(key);
        Assert.notNull(cipherData);
        Assert.notNull(tag);

        this.keyId = keyId;
        this.algorithm = algorithm;
        this.mode = mode;
        // The arrays are copied so the token keeps its own bytes, independent of the caller's
        // arrays.
        this.key = key.clone();
        this.cipherData = cipherData.clone();
        this.tag = tag;
    }

    /**
     * True for any algorithm other than label; a spelling of label in different case still counts
     * as unchanged.
     */
    public boolean isChanged() {
        return !algorithm.equalsIgnoreCase(label);
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public byte[] getKey() {
        return (byte[]) key.clone();
    }

    public byte[] getCipherData() {
        return (byte[]) cipherData.clone();
    }

    public CipherToken decrypt(final CipherRegistry ciphers, final PassphraseKey entry)
            throws KeyFormatException {
        Assert.notNull(ciphers);
        Assert.notNull(entry);

        // Plain data comes back as the same instance, without using the registry or the passphrase
        // entry.
        if (!isChanged()) {
            return this;
        } else {
            try {
                // The registry supplies a decrypt cipher for this token's algorithm and passphrase
                // entry, and doFinal processes the whole cipher data in one call.
                byte[] decrypted = ciphers.createDecryptCipher(algorithm, entry).doFinal(cipherData);
                // The result carries label as its algorithm, so isChanged is false for it and a
                // second decrypt returns it unchanged.
                return new CipherToken(keyId, label, mode, key, decrypted, tag);
            } catch (Exception ex) {
                throw new KeyFormatException(ex.getMessage());
            }
        }
    }

    /**
     * Encrypts the current cipher data with the named algorithm and returns a new token labelled
     * with that algorithm. keyId, mode, key and tag carry over, and exceptions are wrapped as in
     * decrypt.
     */
    public CipherToken rekey(final String algorithm, final CipherRegistry ciphers, final PassphraseKey entry)
            throws KeyFormatException {
        Assert.isValidString(algorithm);
        Assert.notNull(ciphers);
        Assert.notNull(entry);
        try {
            byte[] rekeyed = ciphers.createEncryptCipher(algorithm, entry).doFinal(cipherData);
            return new CipherToken(keyId, algorithm, mode, key, rekeyed, tag);
        } catch (Exception ex) {
            throw new KeyFormatException(ex.getMessage());
        }
    }

    @Override
    public String toString() {
        // Key id, then strings[0], then strings[2] for a changed token or strings[1] for a plain
        // one.
        return keyId + strings[0] + (isChanged() ? strings[2] : strings[1]);
    }

    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2f;
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5 and interns the result.
     */
    private static String decodeString(char[] chars) {
        int i = 0;
        int len = chars.length;
        while (i < len) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
