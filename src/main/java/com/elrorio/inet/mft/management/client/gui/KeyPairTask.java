/*
 * Generates a key pair and a certificate for it as a long-running task. generate starts the task
 * and checks its result. execute creates the pair from the configured algorithm, key size and a
 * fixed provider, then asks the CertificateGenerator to issue a certificate for that pair. Both
 * results stay in fields and are read through getKeyPair and getCertificate once generate has
 * returned.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.keystore.CertificateGenerator;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.LongTask;
import com.elrorio.util.gui.tools.StringResource;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.cert.Certificate;

public class KeyPairTask
  extends LongTask {
  
  private static final String title;
  
  static {
    title = decodeChars(toXorChars(""));
  }
  
  private static final String provider = decodeChars( toXorChars( "" ) );
  
  private final String algorithm;
  private final int keySize;
  private final CertificateGenerator certificateIssuer;
  /**
   * Both fields are null until execute has run, and execute sets keyPair first, so a failing
   * certificate step leaves a key pair without a certificate.
   */
  private KeyPair keyPair;
  private Certificate certificate;
  
  public KeyPairTask(EventContext context, String algorithm, int keySize, CertificateGenerator certificateIssuer) {
    super((new StringResource(context, title)).toString(), true);
    Assert.isValidString(algorithm);
    this.algorithm = algorithm;
    this.keySize = keySize;
    Assert.notNull(certificateIssuer);
    this.certificateIssuer = certificateIssuer;
  }
  
  public KeyPair getKeyPair() {
    return keyPair;
  }
  
  public Certificate getCertificate() {
    return certificate;
  }
  
  public KeyPairTask generate() 
  throws Throwable {
    start();
    assertSuccess();
    return this;
  }
  
  @Override
  protected void execute() 
  throws Exception {
    keyPair = generateKeyPair();
    certificate = certificateIssuer.generateCertificate(keyPair);
  }
  
  private KeyPair generateKeyPair() 
  throws NoSuchAlgorithmException, NoSuchProviderException {
    // getInstance throws NoSuchAlgorithmException for an unknown algorithm name and
    // NoSuchProviderException when the named provider is not installed.
    KeyPairGenerator gen = KeyPairGenerator.getInstance( algorithm, provider );
    
    // A fresh SecureRandom supplies the randomness, and keySize is not checked here, so an
    // unsupported size fails inside initialize.
    SecureRandom random = new SecureRandom();
    gen.initialize( keySize, random );
    
    return gen.generateKeyPair();
  }
  
  /**
   * Only a one-character input is XORed, with 0x5f, before decodeChars runs; longer inputs are
   * returned as they are.
   */
  private static char[] toXorChars( final String plain ) {
    final char[] chars = plain.toCharArray();
    
    if( chars.length == 1 ) {
      chars[ 0 ] = (char) (chars[ 0 ] ^ 0x5f);
    }
    
    return chars;
  }
  
  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String decodeChars (final char[] chars) {
      final int keys[] = { 0x71, 0x26, 0x1e, 0x68, 0x5f };
      final char[] unscrambled = chars;

      for (int i = 0, length = unscrambled. length; i < length; ++i) {
          final int keyIx = i % 5;
          final int key = keys[ keyIx ];
          final char c = unscrambled[i];
          unscrambled[ i ] = (char) (c ^ key);
      }

      final String retval = new String(unscrambled);
      return retval.intern();
  }

}
