/*
 * Applies the same key blob coding as SshPublicKeyFile to an in-memory Base64 string instead of a
 * file. getPublicKey decodes the string and tries RSA, then DSA, throwing IOException when neither
 * restorer accepts it; setPublicKey encodes the key and replaces the string. This class keeps its
 * own label table in a different order, so an index here does not match the same index in
 * SshPublicKeyFile.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;

/** Public Key string in the SSH format */
public class SshPublicKeyString implements PublicKeyImporter, PublicKeyExporter {

  protected String string;

  private final static String[] labels = new String[] {
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble(""))
  };

  /**
   * Leaves string null until setString or setPublicKey runs, so getPublicKey passes null to
   * Base64Format.parseData.
   */
  public SshPublicKeyString() {
  }

  public SshPublicKeyString(final String string) {
    setString(string);
  }

  synchronized public String getString() {
    return string;
  }

  synchronized public void setString(final String string) {
    Assert.notNull(string);
    this.string = string;
  }

  synchronized public PublicKeyRecord getPublicKey() throws IOException {
    // The whole string is Base64 decoded with no line or field splitting, unlike the file class.
    final byte[] data = Base64Format.parseData(string);
    PublicKey key = restoreRSAKey(data);
    if (key == null) {
      key = restoreDSAKey(data);
    }
    if (key == null) {
      throw new IOException(
        labels[1]
      );
    }
    return new PublicKeyRecord(key);
  }

  synchronized public void setPublicKey(final PublicKeyRecord record) throws IOException {
    // When controlFlag is set, neither branch returns, so every key type ends in the IOException
    // below.
    final boolean controlFlag = KeyPairRecord.controlFlag;
    final PublicKey key = record.getKey();
    byte[] data;
    if (key instanceof RSAPublicKey) {
      data = storeRSAKey((RSAPublicKey)key);
      if (!controlFlag) {
        // string changes only on success; when the exception is thrown the earlier value stays.
        string = Base64Format.formatData(
          data
        );
        return;
      }
    }
    if (key instanceof DSAPublicKey) {
      data = storeDSAKey((DSAPublicKey)key);
      if (!controlFlag) {
        string = Base64Format.formatData(
          data
        );
        return;
      }
    }
    throw new IOException(
      labels[0]
    );
  }

  protected byte[] storeRSAKey(final RSAPublicKey key) throws IOException {
    final ByteArrayOutputStream stream = new ByteArrayOutputStream();
    // The label is written with labels[4] as the second argument, matching the restorers' reads.
    Data.writeValue(labels[3], labels[4], stream);
    // Exponent precedes modulus; restoreRSAKey reads them in that order.
    Data.writeValue(key.getPublicExponent().toByteArray(), stream);
    Data.writeValue(key.getModulus().toByteArray(), stream);
    return stream.toByteArray();
  }

  protected PublicKey restoreRSAKey(final byte[] data) {
    final ByteArrayInputStream stream = new ByteArrayInputStream(data);
    try {
      final String type = Data.readValue(stream, labels[4]);
      if (!type.equals(labels[3])) {
        return null;
      }
      final BigInteger e = new BigInteger(Data.readValue(stream));
      final BigInteger n = new BigInteger(Data.readValue(stream));
      // The spec takes modulus before exponent, the reverse of the blob order.
      final RSAPublicKeySpec spec = new RSAPublicKeySpec(n, e);
      return KeyFactory.getInstance(labels[2]).generatePublic(spec);
    } catch (Throwable throwable) {
      return null;
    }
  }

  protected byte[] storeDSAKey(final DSAPublicKey key) throws IOException {
    final ByteArrayOutputStream stream = new ByteArrayOutputStream();
    final DSAParams params = key.getParams();
    Data.writeValue(labels[5], labels[4], stream);
    Data.writeValue(params.getP().toByteArray(), stream);
    Data.writeValue(params.getQ().toByteArray(), stream);
    Data.writeValue(params.getG().toByteArray(), stream);
    Data.writeValue(key.getY().toByteArray(), stream);
    return stream.toByteArray();
  }

  protected PublicKey restoreDSAKey(final byte[] data) {
    final ByteArrayInputStream stream = new ByteArrayInputStream(data);
    try {
      final String type = Data.readValue(stream, labels[4]);
      if (!type.equals(labels[5])) {
        return null;
      }
      final BigInteger p = new BigInteger(Data.readValue(stream));
      final BigInteger q = new BigInteger(Data.readValue(stream));
      final BigInteger g = new BigInteger(Data.readValue(stream));
      final BigInteger y = new BigInteger(Data.readValue(stream));
      // y comes first in the spec but last in the blob.
      final DSAPublicKeySpec spec = new DSAPublicKeySpec(y, p ,q ,g);
      return KeyFactory.getInstance(labels[6]).generatePublic(spec);
    } catch (Throwable throwable) {
      return null;
    }
  }

  private final static char[] scramble(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1) {
      c[0] ^= 12;
    }

    return c;
  }

  /**
   * XORs each character with the key entry at its index modulo 5, then interns.
   */
  private final static String unscramble(char[] c) {
    for (int i = 0, e = c.length; i < e; i++) {
      c[i] ^= new int[] {21, 90, 91, 99, 12}[i%5];
    }
    return (new String(c)).intern();
  }
}
