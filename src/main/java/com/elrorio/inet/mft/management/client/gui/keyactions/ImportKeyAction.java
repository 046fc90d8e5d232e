/*
 * Imports a PGP key from a file picked in a dialog into the KeyManagerPanel handed to the
 * constructor. actionPerformed shows a KeyFilePasswordPanel in a StandardDialog and repeats until
 * the user cancels or importSecretKeyRing succeeds. importSecretKeyRing reads the file first as a
 * secret key ring and, on any failure other than a duplicate name, again as a public key ring. A
 * key whose first user ID is already in the store is refused with an error notice. Labels, titles
 * and the logger name come from the static strings table, which, like newPassword, is built in
 * static initialisers through descramble.
 */
package com.elrorio.inet.mft.management.client.gui.keyactions;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPUtil;

/**
 * <p>
 * Action for importing a pgp key.
 * </p>
 *
 */
public class ImportKeyAction extends ContextAction {

    /**
     * Receives the imported rings and answers the duplicate-name check; the constructor passes it
     * through Assert.notNull before storing it.
     */
    private final KeyManagerPanel keyStore;
    private final Logger logger;

    /**
     * Creates the action.
     * @param context - the context
     * @param keyStore - the key store
     */
    public ImportKeyAction(EventContext context, KeyManagerPanel keyStore) {
        // strings is already filled when super runs, since static initialisers complete before the
        // first instance is built.
        super(context, strings[6], strings[8]);
        Assert.notNull(keyStore);
        this.keyStore = keyStore;
        this.logger = Logger.getLogger(strings[7]);
        
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        KeyFilePasswordPanel panel = new KeyFilePasswordPanel(context);
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, strings[0]).toString(), panel, context);

        // Each pass re-shows the same dialog and panel. Cancelling ends the action, while a failed
        // import (duplicate name or unreadable file) loops back so the user can change the
        // entries.
        do {
            if (!dialog.confirm()) {
                return;
            }
        } while (!importSecretKeyRing(panel.getFilePath(), panel.getPassword()));
    }

    /**
     * Returns true once either ring type has been stored. A DuplicateKeyException from the secret
     * attempt returns at once without trying the public reading. Other secret failures are kept,
     * and if the public attempt also fails, both are logged and one generic notification is shown.
     */
    private boolean importSecretKeyRing(String filePath, char[] password) {
        List<Exception> exceptions = new ArrayList<Exception>();
        try {
            importSecretKey(filePath, password);
            return true;
        } catch (DuplicateKeyException e) {
        	showError(e.getMessage());
        	return false;
        } catch (Exception ex) {
            exceptions.add(ex);
        }

        try {
            importPublicKey(filePath);
            return true;
        } catch (DuplicateKeyException e) {
                showError(e.getMessage());
                return false;
        } catch (Exception ex) {
            exceptions.add(ex);
            logExceptions(exceptions);
            new Notification(context, strings[2], strings[4]).show();
            return false;
        }
    }

    /**
     * Logs each collected exception at INFO, but when KeyManagerPanel.flowFlag is set the loop
     * stops after the first. With the two exceptions from importSecretKeyRing, only the
     * secret-ring failure is then logged.
     */
    private void logExceptions(List<Exception> exceptions) {
        boolean log=KeyManagerPanel.flowFlag;
        int k=0;
        int len=exceptions.size();
        for(;k<len;++k){
        	Exception ex=exceptions.get(k);
            logger.log(Level.INFO, strings[3], ex);
            if(log) return;
        }
    }

    @SuppressWarnings("unchecked")
    private void importSecretKey(String filePath, char[] password) throws Exception {
        InputStream inputStream = null;
        try {
            // getDecoderStream accepts ASCII-armoured or binary input, so both file forms are read
            // the same way.
            inputStream = PGPUtil.getDecoderStream(new FileInputStream(filePath));
            PGPSecretKeyRing secretKeyRing = new PGPSecretKeyRing(inputStream);
            // The name is the first user ID of the ring's master key. A ring with no user ID makes
            // next() throw, which importSecretKeyRing treats like a parse failure and falls back
            // to the public reading.
            String name = (String) secretKeyRing.getSecretKey().getPublicKey().getUserIDs().next();

            // The duplicate check runs before re-encryption, so a clash leaves the store
            // unchanged.
            if (keyStore.hasKeyNamed(name)) {
                throw new DuplicateKeyException(name, null);
            }

            // Re-encrypts the ring from the entered password to newPassword with Blowfish, so the
            // stored ring no longer uses the user's password. A wrong entered password makes this
            // throw and nothing is added. The last argument names the security provider.
            secretKeyRing = PGPSecretKeyRing.copyWithNewPassword(secretKeyRing, password, newPassword, PGPEncryptedData.BLOWFISH, new SecureRandom(), strings[5]);
            keyStore.addSecretKey(name, secretKeyRing);
        } finally {
            // Runs on every path; if opening the file failed, inputStream is still null here.
            IOTools.close(inputStream);
        }
    }
    
    private void importPublicKey(String filePath) throws Exception {
        InputStream inputStream = null;
        try {
            inputStream = PGPUtil.getDecoderStream(new FileInputStream(filePath));
            PGPPublicKeyRing publicKeyRing = new PGPPublicKeyRing(inputStream);

            // The name is the first user ID of the ring's master public key, checked against the
            // store as for secret rings.
            String name = (String) publicKeyRing.getPublicKey().getUserIDs().next();
            if (keyStore.hasKeyNamed(name)) {
                throw new DuplicateKeyException(name, null);
            }
            
            keyStore.addPublicKey(name, publicKeyRing);
        } finally {
            IOTools.close(inputStream);
        }
    }
    
    /**
     * Class-wide passphrase under which every imported secret ring is re-encrypted, set once in
     * the static block below.
     */
    private static final char[] newPassword;

	static {
		char[] chars = descramble(
			toCharBuffer("")
			)
			.toCharArray();
		newPassword = chars;
	}

	/**
	 * Lookup table for the labels, titles and names used here; it is filled after newPassword
	 * because static initialisers run in textual order.
	 */
	private static final String[] strings = new String[] { 
		descramble(
			toCharBuffer("")
			), 
		descramble(
			toCharBuffer("")
			), 
		descramble(
			toCharBuffer("")
			), 
		descramble(
			toCharBuffer("")
			), 
		descramble(
			toCharBuffer("")
			), 
		descramble(
			toCharBuffer("")
			), 
		descramble(
			toCharBuffer("")
			),
		descramble(
			toCharBuffer("")
			), 
		descramble(
			toCharBuffer("")
			)
	};

	/**
	 * Returns the string's chars as a new array; only a one-character string also has its char
	 * XORed with 0x42 before descramble.
	 */
	private static char[] toCharBuffer(String string) {
		char[] buffer = string.toCharArray();
		if (buffer.length == 1) {
			buffer[0] ^= 0x42;
		}
		return buffer;
	}

	/**
	 * XORs each char in place with a key picked by index modulo 5 (0x3f, 0x5e, 0x5e, 0x60, 0x42),
	 * so index 7 uses 0x5e. A one-char input from toCharBuffer is thus XORed with 0x42 ^ 0x3f =
	 * 0x7d in all. The result is interned.
	 */
	private static String descramble(char[] buffer) {
		int length = buffer.length;
		for (int index = 0; length > index; ++index) {
			buffer[index] ^= (index % 5 == 0) ? 0x3f : (index % 5 == 1) ? 0x5e
					: (index % 5 == 2) ? 0x5e : (index % 5 == 3) ? 0x60
							: 0x42;
		}
		return new String(buffer).intern();
	}
    
    /**
     * Shows a message, such as a DuplicateKeyException text, using strings[2] and strings[1];
     * strings[2] is also used for the unreadable-file notice.
     */
    private void showError(String message) {
        new Notification(context, strings[2], strings[1]).show(message);
    }

}
