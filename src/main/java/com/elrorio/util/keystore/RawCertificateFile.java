/*
 * Reads and writes one certificate as the raw encoded bytes of a file, parsed through a
 * CertificateFactory of the configured type and optional provider. The chain methods wrap the
 * single-certificate ones, so a chain reads back as one element and only its first element is
 * written. All of getCertificate and setCertificate run under the instance lock shared with the
 * accessors, so each call sees one consistent type, provider and file.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;

public class RawCertificateFile implements CertificateImporter, CertificateExporter, CertificateChainImporter, CertificateChainExporter {

  private String type;
  private String provider;
  private File file;

  /**
   * Certificate type used by the file-only constructor.
   */
  private static final String defaultType = unscramble(scramble(""));

  public RawCertificateFile(final String type, final String provider, final File file) {
    setType(type);
    setProvider(provider);
    setFile(file);
  }

  public RawCertificateFile(final String type, final File file) {
    this(type, null, file);
  }

  public RawCertificateFile(final File file) {
    this(RawCertificateFile.defaultType, file);
  }

  synchronized public String getType() {
    return type;
  }

  synchronized public void setType(final String type) {
    Assert.isValidString(type);
    this.type = type;
  }

  synchronized public String getProvider() {
    return provider;
  }

  synchronized public void setProvider(final String provider) {
    this.provider = provider;
  }

  synchronized public File getFile() {
    return file;
  }

  synchronized public void setFile(final File file) {
    Assert.notNull(file);
    this.file = file;
  }

  synchronized public CertificateRecord getCertificate() throws IOException {
    final FileInputStream stream = new FileInputStream(file);
    try {
      // A provider is named to getInstance only when StringTools.isValidString accepts it;
      // otherwise the default provider lookup is used, so null selects any installed provider.
      final CertificateFactory factory = 
        StringTools.isValidString(provider) ? 
          CertificateFactory.getInstance(type, provider) : 
          CertificateFactory.getInstance(type);
      return new CertificateRecord(
        factory.generateCertificate(stream)
      );
    } catch (Exception exception) {
      // Any failure here, such as an unknown type or provider or unparseable bytes, reaches the
      // caller as an IOException built by IOTools.ioException.
      throw IOTools.ioException(exception);
    } finally {
      IOTools.close(stream);
    }
  }

  synchronized public void setCertificate(final CertificateRecord record) throws IOException {
    // Opening the stream truncates the file before getEncoded runs, so an encoding failure leaves
    // the file empty.
    final FileOutputStream stream = new FileOutputStream(file);
    try {
      stream.write(
        record.getCertificate().getEncoded()
      );
    } catch (CertificateEncodingException exception) {
      throw IOTools.ioException(exception);
    } finally {
      IOTools.close(stream);
    }
  }

  /**
   * Takes no lock itself; locking comes from getCertificate.
   */
  public Certificate[] getCertificateChain() throws IOException {
    return new Certificate[] {
      getCertificate().getCertificate()
    };
  }

  /**
   * Only chain[0] is written; an empty array throws ArrayIndexOutOfBoundsException before the file
   * is opened.
   */
  public void setCertificateChain(Certificate[] chain) throws IOException {
    setCertificate(
      new CertificateRecord(
        chain[0]
      )
    );
  }

  /**
   * XORs the single character of a one-character string with a constant; other lengths pass
   * through unchanged.
   */
  private final static char[] scramble(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1) {
      c[0] ^= 112;
    }

    return c;
  }

  /**
   * Each character is XORed with a five-value key chosen by index modulo 5, then interned.
   */
  private final static String unscramble(char[] c) {
    for (int i = 0, e = c.length; i < e; i++) {
      c[i] ^= new int[] {46, 117, 68, 101, 112}[i%5];
    }
    return (new String(c)).intern();
  }
}
