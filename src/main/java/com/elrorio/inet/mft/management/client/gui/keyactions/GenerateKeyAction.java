/*
 * Creates a PGP secret key ring from the name, email, algorithm and size entered in a
 * KeyGenerationPanel, then adds it to the KeyManagerPanel. The dialog repeats until
 * generateAndSave succeeds or the user cancels. A duplicate user ID or any exception shows a
 * notification and brings the dialog back. Depending on the algorithm text, the ring is either an
 * RSA signing master with an RSA encryption subkey, or a DSA master with an ElGamal encryption
 * subkey built from fixed parameters. Both kinds lock their secret keys with defaultPassphrase
 * using Blowfish, and texts[1] names the provider.
 */
package com.elrorio.inet.mft.management.client.gui.keyactions;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.jce.spec.ElGamalParameterSpec;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;

public class GenerateKeyAction extends ContextAction {

  /**
   * Every generated ring is encrypted with this fixed value, never with user input.
   */
  private static final char[] defaultPassphrase = descramble(toCharBuffer("")).toCharArray();

  private final KeyManagerPanel keyPanelContainer;
  private final Logger logger;

  public GenerateKeyAction(EventContext context, KeyManagerPanel keyPanelContainer) {
    super(context, texts[14], texts[13]);
    Assert.notNull(keyPanelContainer);
    this.keyPanelContainer = keyPanelContainer;
    this.logger = Logger.getLogger(texts[12]);
  }

  public void actionPerformed(ActionEvent event) {
    KeyGenerationPanel keyGenerationPanel = new KeyGenerationPanel(context);
    StandardDialog dialog = new StandardDialog(null, new StringResource(context, texts[7]).toString(), keyGenerationPanel, context);
    // A cancel ends the loop. A false result from generateAndSave shows the dialog again.
    do {
      if (!dialog.confirm()) break;
    } while (
        !generateAndSave(
            keyGenerationPanel.getName(),
            keyGenerationPanel.getEmail(),
            keyGenerationPanel.getAlgorithm(),
            keyGenerationPanel.getKeySize()
        )
    );
  }

  private boolean generateAndSave(String name, String email, String algorithm, int keySize) {
    try {
      // If email is non-empty the ID is name, texts[5] and email joined, otherwise just the name.
      // A null email throws here and is reported by the catch below.
      String userId = email.length() > 0 ? name + texts[5] + email + "" : name;
      // This stops two keys with the same user ID. showSuccess reports the clash, and returning
      // false keeps the dialog open.
      if (keyPanelContainer.hasKeyNamed(userId)) {
        showSuccess(userId);
        return false;
      }
      PGPSecretKeyRing ring = generateKeyRing(algorithm, keySize, userId);
      // The ring is added only after generation has fully succeeded, so a failure leaves the panel
      // untouched.
      keyPanelContainer.addSecretKey(userId, ring);
      return true;
    } catch (Exception e) {
      logger.log(Level.WARNING, texts[3], e);
      // The exception message is shown to the user with texts[2] and texts[4].
      new Notification(context, texts[2], texts[4]).show(e.getMessage());
      return false;
    }
  }

  private PGPSecretKeyRing generateKeyRing(String algorithm, int keySize, String userId) throws Exception {
    // The match ignores case. texts[0] is also the algorithm name given to KeyPairGenerator for
    // both RSA-tagged pairs. Any other value takes the DSA and ElGamal branch.
    if (algorithm.equalsIgnoreCase(texts[0]))
      return createPrimaryKeyRing(keySize, userId);
    else return createElGamalKeyRing(keySize, userId);
  }

  private PGPSecretKeyRing createPrimaryKeyRing(int keySize, String userId) throws Exception {
    // The master key and its subkey share the same creation time.
    Date now = new Date();
    String provider = texts[1];
    PGPKeyPair master = new PGPKeyPair(
        PublicKeyAlgorithmTags.RSA_SIGN, generateKeyPair(texts[0], null, keySize), now, provider
    );
    SecureRandom sign = new SecureRandom();
    PGPKeyRingGenerator generator = new PGPKeyRingGenerator(
        PGPSignature.DEFAULT_CERTIFICATION,
        master, userId, SymmetricKeyAlgorithmTags.BLOWFISH, defaultPassphrase,
        true, null, null, sign, provider
    );
    // The subkey is generated with the same size as the master key.
    generator.addSubKey(new PGPKeyPair(PublicKeyAlgorithmTags.RSA_ENCRYPT, generateKeyPair(texts[0], null, keySize), now, provider));
    return generator.generateSecretKeyRing();
  }

  private PGPSecretKeyRing createElGamalKeyRing(int keySize, String userId) throws Exception {
    Date now = new Date();
    String provider = texts[1];
    PGPKeyPair master = new PGPKeyPair(
        PublicKeyAlgorithmTags.DSA, generateKeyPair(texts[8], null, keySize), now, provider
    );
    SecureRandom sign = new SecureRandom();
    // Unlike the RSA branch, this branch uses POSITIVE_CERTIFICATION for the user ID signature.
    PGPKeyRingGenerator generator = new PGPKeyRingGenerator(
        PGPSignature.POSITIVE_CERTIFICATION,
        master, userId, SymmetricKeyAlgorithmTags.BLOWFISH, defaultPassphrase,
        true, null, null, sign, provider
    );
    // keySize applies only to the DSA master. The subkey size follows from the fixed parameters.
    generator.addSubKey(createElGamalSubKey(now, provider));
    return generator.generateSecretKeyRing();
  }

  private PGPKeyPair createElGamalSubKey(Date now, String provider) throws Exception {
    // texts[9] and texts[11] are parsed as hexadecimal. ElGamalParameterSpec takes the modulus
    // first and the generator second.
    BigInteger generator = new BigInteger(texts[9], 16);
    BigInteger modulus = new BigInteger(texts[11], 16);
    ElGamalParameterSpec paramSpec = new ElGamalParameterSpec(modulus, generator);
    return new PGPKeyPair(
        PublicKeyAlgorithmTags.ELGAMAL_ENCRYPT, generateKeyPair(texts[10], paramSpec, 0), now, provider
    );
  }

  /**
   * Callers pass either a size with a null spec, or a spec with size 0, so exactly one initialize
   * call runs. A size of 0 skips size initialization.
   */
  private KeyPair generateKeyPair(String algorithm, AlgorithmParameterSpec paramSpec, int keySize) throws Exception {
    KeyPairGenerator gen = KeyPairGenerator.getInstance(algorithm, texts[1]);
    if (paramSpec != null) gen.initialize(paramSpec);
    if (keySize != 0) gen.initialize(keySize);
    return gen.generateKeyPair();
  }

  private void showSuccess(String userId) {
    // The notification shows texts[6] with the user ID. It is used only for the duplicate-name
    // case.
    new Notification(context, texts[2], texts[6]).show(userId);
  }

  private final static String[] texts = {
      descramble(toCharBuffer("")), descramble(toCharBuffer("")), descramble(toCharBuffer("")), descramble(toCharBuffer("")),
      descramble(toCharBuffer("")), descramble(toCharBuffer("")), descramble(toCharBuffer("")), descramble(toCharBuffer("")),
      descramble(toCharBuffer("")), descramble(toCharBuffer("")), descramble(toCharBuffer("")), descramble(toCharBuffer("")),
      descramble(toCharBuffer("")), descramble(toCharBuffer("")),
      descramble(toCharBuffer("")),
  };
  /**
   * Only a one-char array is changed, XORed with 0x4a before descramble applies 0x07 at index 0.
   */
  private static char[] toCharBuffer(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) chars[0] ^= 0x4a;
    return chars;
  }

  /**
   * The chars are XORed in place by i % 5 with 0x07, 0x57, 0x5b, 0x64 and 0x4a, and the result is
   * interned.
   */
  private static String descramble(char[] chars) {
    for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
      switch (i % 5) {
        case 0:
          chars[i] ^= 0x07;
          break;
        case 1:
          chars[i] ^= 0x57;
          break;
        case 2:
          chars[i] ^= 0x5b;
          break;
        case 3:
          chars[i] ^= 0x64;
          break;
        default:
          chars[i] ^= 0x4a;
          break;
      }
    }
    return new String(chars).intern();
  }
}
