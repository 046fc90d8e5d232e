/*
 * Writes the key ring selected in a KeyManagerPanel to ASCII-armored files. actionPerformed finds
 * the selected node and opens a KeyRingFilesPanel dialog, repeating the export until it succeeds
 * or the dialog is cancelled. A secret ring is re-encrypted from the class passphrase to the
 * password the user typed and then written. After that, a public ring is rebuilt from its keys and
 * written too. A public ring is encoded as it is. Each writer returns true when its path is not a
 * valid string, and false after logging any exception, which brings the dialog back.
 */
package com.elrorio.inet.mft.management.client.gui.keyactions;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;

public class ExportKeyAction extends ContextAction {

  /**
   * The same value unlocks secret keys in both copyWithNewPassword and extractPrivateKey. If a
   * ring was locked with anything else, those calls throw and the export returns false.
   */
  private static final char[] passphrase = descramble(toCharBuffer("")).toCharArray();

  private final KeyManagerPanel keyPanelContainer;
  private final Logger logger;

  public ExportKeyAction(EventContext context, KeyManagerPanel keyPanelContainer) {
    // texts[8] and texts[7] go to ContextAction, and texts[6] below names the logger.
    super(context, texts[8], texts[7]);
    Assert.notNull(keyPanelContainer);
    this.keyPanelContainer = keyPanelContainer;
    this.logger = Logger.getLogger(texts[6]);
  }

  public void actionPerformed(ActionEvent event) {
    Object keyRing = selectedKeyRing();
    if (keyRing == null) return;
    // The flag is true only for secret rings, telling the files panel that a secret file and
    // password apply.
    KeyRingFilesPanel filesPanel = new KeyRingFilesPanel(context, keyRing instanceof PGPSecretKeyRing);
    StandardDialog dialog = new StandardDialog(null, new StringResource(context, texts[5]).toString(), filesPanel, context);
    // A cancelled dialog ends the loop. A failed export shows the dialog again with its entries
    // kept.
    do {
      if (!dialog.confirm()) break;
    } while (!exportKey(keyRing, filesPanel.getPublicKeyPath(), filesPanel.getPassword(), filesPanel.getSecretKeyPath()));
  }

  /**
   * It returns null for any other selection, including none, and actionPerformed then does
   * nothing.
   */
  private Object selectedKeyRing() {
    JPanel panel = keyPanelContainer.getSelectedPanel();
    if (panel instanceof PublicKeyNode) return ((PublicKeyNode) panel).getKeyRing();
    else if(panel instanceof SecretKeyNode) return ((SecretKeyNode) panel).getSecretKeyRing();
    return null;
  }

  /**
   * For a secret ring the secret file is written first. Because of &&, the public export is
   * skipped when the secret one fails. Any other ring is cast to PGPPublicKeyRing, which matches
   * the two types selectedKeyRing can return.
   */
  private boolean exportKey(Object keyRing, String secretKeyPath, char[] password, String publicKeyPath) {
    if (keyRing instanceof PGPSecretKeyRing) {
      PGPSecretKeyRing ring = (PGPSecretKeyRing) keyRing;
      return exportSecretKeyRing(ring, secretKeyPath, password) && exportPublicKeyRingFromSecret(ring, publicKeyPath);
    } else return exportPublicKeyRing((PGPPublicKeyRing) keyRing, publicKeyPath);
  }

  private boolean exportSecretKeyRing(PGPSecretKeyRing ring, String path, char[] password) {
    // An invalid path counts as success, so the user can export just one of the two files.
    if (!StringTools.isValidString(path)) return true;
    FileOutputStream stream = null;
    ArmoredOutputStream armoredStream = null;
    try {
      // Declining the overwrite returns false, which reopens the dialog without touching the file.
      if (!canWriteTo(path)) return false;
      stream = new FileOutputStream(path);
      armoredStream = new ArmoredOutputStream(stream);
      // This produces a new ring whose secret keys are decrypted with passphrase and re-encrypted
      // with the user password using Blowfish, through provider texts[1]. The selected ring itself
      // is left unchanged.
      PGPSecretKeyRing finalRing = PGPSecretKeyRing.copyWithNewPassword(
          ring, passphrase, password, SymmetricKeyAlgorithmTags.BLOWFISH, new SecureRandom(), texts[1]
      );
      finalRing.encode(armoredStream);
      return true;
    } catch (Exception e) {
      logger.log(Level.WARNING, texts[2], e);
      return false;
    } finally {
      // The armored stream is closed before the file stream so its trailer is flushed into the
      // file.
      IOTools.close(armoredStream);
      IOTools.close(stream);
    }
  }

  private boolean exportPublicKeyRing(PGPPublicKeyRing ring, String path) {
    if (!StringTools.isValidString(path)) return true;
    FileOutputStream stream = null;
    ArmoredOutputStream armoredStream = null;
    try {
      if (!canWriteTo(path)) return false;
      stream = new FileOutputStream(path);
      armoredStream = new ArmoredOutputStream(stream);
      ring.encode(armoredStream);
      return true;
    } catch (Exception e) {
      logger.log(Level.WARNING, texts[0], e);
      return false;
    } finally {
      IOTools.close(armoredStream);
      IOTools.close(stream);
    }
  }

  private boolean exportPublicKeyRingFromSecret(PGPSecretKeyRing ring, String path) {
    // The flag is read once. When it is true, only the first subkey after the master key is added.
    boolean xxx = KeyManagerPanel.singleIteration;
    if (!StringTools.isValidString(path)) return true;
    FileOutputStream stream = null;
    ArmoredOutputStream armoredStream = null;
    try {
      stream = new FileOutputStream(path);
      armoredStream = new ArmoredOutputStream(stream);
      // The master key pair is rebuilt by unlocking getSecretKey() with passphrase.
      PGPKeyPair keyPair = new PGPKeyPair(
          ring.getPublicKey(),
          ring.getSecretKey().extractPrivateKey(passphrase, texts[1])
      );
      // The user ID is the first one on the master public key, and next() throws if there is none,
      // which gives false below. Passing 0 and null as the protection arguments does not matter
      // here, because only the public ring is produced.
      PGPKeyRingGenerator generator = new PGPKeyRingGenerator(
          PGPSignature.DEFAULT_CERTIFICATION, keyPair, 
          keyPair.getPublicKey().getUserIDs().next().toString(),
          0, null, true, null, null, new SecureRandom(), texts[1]
      );
      int c = 0;
      Iterator secretKeys = ring.getSecretKeys();
      while (secretKeys.hasNext()) {
        PGPSecretKey key = (PGPSecretKey) secretKeys.next();
        // the first key is the master key, already given to the generator
        if (c++ == 0 ) continue;
        generator.addSubKey(new PGPKeyPair(key.getPublicKey(), key.extractPrivateKey(passphrase, texts[1])));
        if (xxx) break;
      }
      // The generator signs afresh using SecureRandom, so the written ring carries new
      // certifications rather than the stored ones.
      PGPPublicKeyRing publicKeyRing = generator.generatePublicKeyRing();
      publicKeyRing.encode(armoredStream);
      return true;
    } catch (Exception e) {
      logger.log(Level.WARNING, texts[0], e);
      return false;
    } finally {
      IOTools.close(armoredStream);
      IOTools.close(stream);
    }
  }

  /**
   * It returns true when no file exists. Otherwise it asks the user, showing the absolute path.
   */
  private boolean canWriteTo(String path) {
    File file = new File(path);
    return !file.exists() || confirmOverwrite(file.getAbsolutePath());
  }

  private boolean confirmOverwrite(String path) {
    return new Confirmation(context, texts[3], texts[4]).show(path);
  }

  /**
   * These entries are built the same way as passphrase, through toCharBuffer and descramble.
   */
  private final static String[] texts = {
      descramble(toCharBuffer("")), descramble(toCharBuffer("")), descramble(toCharBuffer("")), descramble(toCharBuffer("")),
      descramble(toCharBuffer("")), descramble(toCharBuffer("")), descramble(toCharBuffer("")), descramble(toCharBuffer("")),
      descramble(toCharBuffer("")),
  };
  /**
   * Only a one-char array is changed, XORed with 0x17. descramble then applies 0x52 at index 0.
   */
  private static char[] toCharBuffer(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) chars[0] ^= 0x17;
    return chars;
  }

  /**
   * The chars are XORed in place by i % 5 with 0x52, 0x75, 0x12, 0x3e and 0x17, and the result is
   * interned.
   */
  private static String descramble(char[] chars) {
    for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
      switch (i % 5) {
        case 0:
          chars[i] ^= 0x52;
          break;
        case 1:
          chars[i] ^= 0x75;
          break;
        case 2:
          chars[i] ^= 0x12;
          break;
        case 3:
          chars[i] ^= 0x3e;
          break;
        default:
          chars[i] ^= 0x17;
          break;
      }
    }
    return new String(chars).intern();
  }
}
