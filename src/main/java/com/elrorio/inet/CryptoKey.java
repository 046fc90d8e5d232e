/*
 * Holds a named key record (alias, owner, algorithm name, IV and payload bytes) as an immutable
 * value, with defensive copies of both arrays on the way in and on the way out. decrypt and
 * encrypt run the payload through a Cipher obtained from a CipherRegistry for a PassphraseKey.
 * Each returns a new CryptoKey that keeps alias, owner and IV. Decryption is skipped when the
 * algorithm equals UNENCRYPTED_ALGORITHM, compared ignoring case. A failure while creating or
 * using the cipher surfaces as KeyFormatException.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import javax.crypto.Cipher;

public class CryptoKey {

  /**
   * Alias and algorithm must pass isValidString, while owner only needs to be non-null. Both
   * arrays are cloned, so callers cannot change the stored bytes afterwards.
   */
  public CryptoKey(String alias, String owner, String algorithm, byte[] iv, byte[] payload) {
    Assert.isValidString(alias);
    Assert.notNull(owner);
    Assert.isValidString(algorithm);
    Assert.notNull(iv);
    Assert.notNull(payload);
    this.alias = alias;
    this.owner = owner;
    this.algorithm = algorithm;
    this.iv = (byte[]) iv.clone();
    this.payload = (byte[]) payload.clone();
  }

  public String getAlias() {
    return alias;
  }

  public String getOwner() {
    return owner;
  }

  public boolean isEncrypted() {
    return !algorithm.equalsIgnoreCase(UNENCRYPTED_ALGORITHM);
  }

  public String getAlgorithm() {
    return algorithm;
  }

  /**
   * Returns a fresh clone on each call, so modifying the result never touches this key.
   */
  public byte[] getIv() {
    return (byte[]) iv.clone();
  }

  public byte[] getPayload() {
    return (byte[]) payload.clone();
  }

  /**
   * Returns this same instance when the key is unencrypted. Otherwise the result is labelled
   * UNENCRYPTED_ALGORITHM, so a second decrypt on it is a no-op.
   */
  public CryptoKey decrypt(CipherRegistry registry, PassphraseKey km) throws KeyFormatException {
    Assert.notNull(registry);
    Assert.notNull(km);
    if (!isEncrypted()) {
      return this;
    }
    try {
      Cipher cipher = registry.createDecryptCipher(algorithm, km);
      byte[] payload = cipher.doFinal(this.payload);
      return new CryptoKey(alias, owner, UNENCRYPTED_ALGORITHM, iv, payload);
    } catch (Exception ex) {
      // Catching Exception covers checked and runtime cipher errors alike, and only the message
      // text is carried into KeyFormatException.
      throw new KeyFormatException(ex.getMessage());
    }
  }

  /**
   * No isEncrypted check is made: the current payload is enciphered as it stands, and the result
   * is labelled with the favorite algorithm name.
   */
  public CryptoKey encrypt(String favorite, CipherRegistry registry, PassphraseKey km) throws KeyFormatException {
    Assert.isValidString(favorite);
    Assert.notNull(registry);
    Assert.notNull(km);
    try {
      Cipher cipher = registry.createEncryptCipher(favorite, km);
      byte[] encData = cipher.doFinal(payload);
      return new CryptoKey(alias, owner, favorite, iv, encData);
    } catch (Exception ex) {
      throw new KeyFormatException(ex.getMessage());
    }
  }

  @Override
  public String toString() {
    // Appends one of two labels chosen by isEncrypted, never any key bytes.
    return alias + strings[1] + (isEncrypted() ? strings[2] : strings[0]);
  }

  private static char[] toXorChars(String raw) {
    char[] chars = raw.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= (char) 0x45;
    }
    return chars;
  }

  private static String decryptString(char[] arr) {
    char[] tmp = arr;
    int sz = tmp.length;
    for (int i = 0; i < sz; i++) {
      char[] chArr = tmp;
      int nIdx = i;
      char ch = chArr[nIdx];
      int key;
      switch (i % 5) {
      case 0:
        key = 0x08;
        break;
      case 1:
        key = 0x21;
        break;
      case 2:
        key = 0x3d;
        break;
      case 3:
        key = 0x1b;
        break;
      default:
        key = 0x45;
        break;
      }
      chArr[nIdx] = (char) (ch ^ key);
    }
    return new String(tmp).intern();
  }

  /**
   * isEncrypted compares algorithm against this constant ignoring case.
   */
  public static final String UNENCRYPTED_ALGORITHM = decryptString(toXorChars(""));

  private static final String[] strings = {
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
      decryptString(toXorChars("")),
  };

  private final String alias;
  private final String owner;
  private final String algorithm;
  private final byte[] iv;
  private final byte[] payload;
}
