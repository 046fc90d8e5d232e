/*
 * Stores a public key as the file's raw bytes from PublicKey.getEncoded and reads them back as an
 * X509EncodedKeySpec, trying two key algorithms in turn with an optional provider. getPublicKey
 * reads the whole file and calls restoreKey, which tries strings[2] and then strings[1] through
 * generateKey; if both give null, getPublicKey throws IOException.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

/** Public Key file in the X.509 encoded format */
public class X509PublicKeyFile implements PublicKeyImporter, PublicKeyExporter {

  private String provider;
  protected File file;

  private static final String[] strings = new String[] {
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
  };

  public X509PublicKeyFile(final String provider, final File file) {
    setProvider(provider);
    setFile(file);
  }

  public X509PublicKeyFile(final File file) {
    this(null, file);
  }

  /**
   * Unlike the file accessors, the provider accessors take no lock.
   */
  public String getProvider() {
    return provider;
  }

  public void setProvider(final String provider) {
    this.provider = provider;
  }

  synchronized public File getFile() {
    return file;
  }

  synchronized public void setFile(final File file) {
    Assert.notNull(file);
    this.file = file;
  }

  synchronized public PublicKeyRecord getPublicKey() throws IOException {
    // The buffer size is file.length() cast to int; a length above Integer.MAX_VALUE wraps to an
    // unrelated int.
    final byte[] data = new byte[
      (int)file.length()
    ];
    final FileInputStream stream = new FileInputStream(file);
    try {
      // IOTools.read is given the buffer sized from the file length.
      IOTools.read(data, stream);
      final PublicKey key = restoreKey(data);
      if (key == null) {
        throw new IOException(
          strings[0]
        );
      }
      return new PublicKeyRecord(key);
    } finally {
      IOTools.close(stream);
    }
  }

  synchronized public void setPublicKey(final PublicKeyRecord record) throws IOException {
    // The file is truncated as soon as the stream opens.
    final FileOutputStream stream = new FileOutputStream(file);
    try {
      stream.write(
        record.getKey().getEncoded()
      );
    } finally {
      IOTools.close(stream);
    }
  }

  private PublicKey restoreKey(final byte[] data) throws IOException {
    try {
      final X509EncodedKeySpec spec = new X509EncodedKeySpec(data);
      // generateKey returns null on any exception, so a spec the first algorithm rejects goes on
      // to the second.
      PublicKey key = generateKey(spec, strings[2]);
      if (key == null) {
        key = generateKey(spec, strings[1]);
      }
      return key;
    } catch (Exception exception) {
      // Wraps anything thrown outside generateKey as an IOException.
      throw IOTools.ioException(exception);
    }
  }

  private PublicKey generateKey(final KeySpec spec, final String algorithm) {
    try {
      // As in RawCertificateFile, a provider is used only when StringTools.isValidString accepts
      // it; otherwise the default lookup applies.
      final KeyFactory factory = 
        StringTools.isValidString(provider) ? 
          KeyFactory.getInstance(algorithm, provider) : 
          KeyFactory.getInstance(algorithm);
      return factory.generatePublic(spec);
    } catch (Exception exception) {
      return null;
    }
  }

  private final static char[] scramble(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1) {
      c[0] ^= 0x3A;
    }

    return c;
  }

  /**
   * Each character is XORed with a five-value key by index modulo 5, then interned.
   */
  private final static String unscramble(char[] c) {
    for (int i = 0, e = c.length; i < e; i++) {
      c[i] ^= new int[] {126, 126, 67, 101, 58}[i%5];
    }
    return (new String(c)).intern();
  }
}
