/*
 * Converts between a PublicKeyRecord and a text file holding a binary key blob: RSA as a type
 * label, exponent and modulus; DSA as a type label, p, q, g and y, each written through
 * Data.writeValue. getPublicKey gets the blob from loadData, tries restoreRSAKey and falls back to
 * restoreDSAKey, failing with IOException if both return null. setPublicKey builds the blob for
 * the key's type and hands it to saveData. loadData and saveData are the text-layout hooks
 * subclasses override, while blob coding stays shared.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;

/** Public Key file in the SSH format */
public class SshPublicKeyFile implements PublicKeyImporter, PublicKeyExporter {

  /**
   * Protected so subclasses can reach it; the accessors guard it with the instance lock.
   */
  protected File file;

  private final static String[] labels = new String[] {
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble(""))
  };

  public SshPublicKeyFile(final File file) {
    setFile(file);
  }

  synchronized public File getFile() {
    return file;
  }

  synchronized public void setFile(final File file) {
    Assert.notNull(file);
    this.file = file;
  }

  synchronized public PublicKeyRecord getPublicKey() throws IOException {
    final BufferedReader reader = new BufferedReader(
      new FileReader(file)
    );
    try {
      final byte[] data = loadData(reader);
      // Each restorer returns null instead of throwing on a label mismatch or parse failure, which
      // lets DSA be tried after RSA fails.
      PublicKey key = restoreRSAKey(data);
      if (key == null) {
        key = restoreDSAKey(data);
      }
      if (key == null) {
        throw new IOException(
          labels[6]
        );
      }
      return new PublicKeyRecord(key);
    } finally {
      IOTools.close(reader);
    }
  }

  synchronized public void setPublicKey(final PublicKeyRecord record) throws IOException {
    final boolean controlFlag = KeyPairRecord.controlFlag;
    // FileWriter truncates the file before the key type is checked, so an unsupported key leaves
    // it empty.
    final BufferedWriter writer = new BufferedWriter(
      new FileWriter(file)
    );
    try {
      final PublicKey key = record.getKey();
      byte[] data;
      // Labeled block: break store skips the throw, so reaching the block's end means no branch
      // accepted the key.
      store: {
        if (key instanceof RSAPublicKey) {
          data = storeRSAKey((RSAPublicKey)key);
          // With controlFlag set neither branch breaks out, so every key type ends in the
          // IOException below.
          if (!controlFlag) {
            break store;
          }
        }
        if (key instanceof DSAPublicKey) {
          data = storeDSAKey((DSAPublicKey)key);
          if (!controlFlag) {
            break store;
          }
        }
        throw new IOException(
          labels[3]
        );
      }
      saveData(data, writer);
    } finally {
      IOTools.close(writer);
    }
  }

  /**
   * Joins all trimmed lines with no separator (only the first line when controlFlag is set) and
   * decodes one space-separated field.
   */
  protected byte[] loadData(final BufferedReader reader) throws IOException {
    final boolean controlFlag = KeyPairRecord.controlFlag;
    String line;
    final StringBuffer buffer = new StringBuffer();
    for (;;) {
      line = reader.readLine();
      if (line == null) {
        break;
      }
      buffer.append(
        line.trim()
      );
      if (controlFlag) {
        break;
      }
    }
    final String[] fields = StringTools.split(
      buffer.toString(),
      " ",
      false
    );
    // For a line "A B C" the fields are A, B and C, and B is decoded; a line with one field is
    // decoded whole.
    return Base64Format.parseData(
      fields[fields.length < 2 ? 0 : 1]
    );
  }

  protected void saveData(final byte[] data, final BufferedWriter writer) throws IOException {
    writer.write(
      Base64Format.formatData(data)
    );
    writer.newLine();
  }

  protected byte[] storeRSAKey(final RSAPublicKey key) throws IOException {
    final ByteArrayOutputStream stream = new ByteArrayOutputStream();
    // The type label goes first, written with labels[2] as the second argument; the restorers read
    // it back with the same argument.
    Data.writeValue(labels[5], labels[2], stream);
    // toByteArray gives big-endian two's complement with a leading zero byte when the top bit is
    // set, so new BigInteger(byte[]) reads each value back positive.
    Data.writeValue(key.getPublicExponent().toByteArray(), stream);
    Data.writeValue(key.getModulus().toByteArray(), stream);
    return stream.toByteArray();
  }

  protected PublicKey restoreRSAKey(final byte[] data) {
    final ByteArrayInputStream stream = new ByteArrayInputStream(data);
    try {
      final String type = Data.readValue(stream, labels[2]);
      // A different label stops reading at once and returns null.
      if (!type.equals(labels[5])) {
        return null;
      }
      final BigInteger e = new BigInteger(Data.readValue(stream));
      final BigInteger n = new BigInteger(Data.readValue(stream));
      // RSAPublicKeySpec takes the modulus first, the reverse of the blob order.
      final RSAPublicKeySpec spec = new RSAPublicKeySpec(n, e);
      return KeyFactory.getInstance(labels[4]).generatePublic(spec);
    } catch (Throwable throwable) {
      return null;
    }
  }

  protected byte[] storeDSAKey(final DSAPublicKey key) throws IOException {
    final ByteArrayOutputStream stream = new ByteArrayOutputStream();
    final DSAParams params = key.getParams();
    Data.writeValue(labels[1], labels[2], stream);
    Data.writeValue(params.getP().toByteArray(), stream);
    Data.writeValue(params.getQ().toByteArray(), stream);
    Data.writeValue(params.getG().toByteArray(), stream);
    Data.writeValue(key.getY().toByteArray(), stream);
    return stream.toByteArray();
  }

  protected PublicKey restoreDSAKey(final byte[] data) {
    final ByteArrayInputStream stream = new ByteArrayInputStream(data);
    try {
      final String type = Data.readValue(stream, labels[2]);
      if (!type.equals(labels[1])) {
        return null;
      }
      final BigInteger p = new BigInteger(Data.readValue(stream));
      final BigInteger q = new BigInteger(Data.readValue(stream));
      final BigInteger g = new BigInteger(Data.readValue(stream));
      final BigInteger y = new BigInteger(Data.readValue(stream));
      // DSAPublicKeySpec takes y first, though the blob stores it last.
      final DSAPublicKeySpec spec = new DSAPublicKeySpec(y, p ,q ,g);
      return KeyFactory.getInstance(labels[0]).generatePublic(spec);
    } catch (Throwable throwable) {
      return null;
    }
  }

  private final static char[] scramble(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1) {
      c[0] ^= 41;
    }

    return c;
  }

  private final static String unscramble(char[] c) {
    for (int i = 0, e = c.length; i < e; i++) {
      // XORs each character with a five-value key indexed by position modulo 5, then interns the
      // result.
      c[i] ^= new int[] {114, 95, 123, 69, 41}[i%5];
    }
    return (new String(c)).intern();
  }
}
