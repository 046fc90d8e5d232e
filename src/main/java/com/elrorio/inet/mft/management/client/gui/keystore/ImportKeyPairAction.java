/*
 * Imports a key pair and its certificate chain into a KeyPairPanel from sources chosen in a
 * KeyPairImportPanel. actionPerformed repeats the dialog until the user cancels or an entry is
 * added. Each pass rejects a duplicate alias, then takes the key pair from the first working
 * KeyPairImporter and the chain from the first working CertificateChainImporter. If no chain is
 * found, the user may generate a self-signed certificate through a second dialog. Failures, such
 * as a chain whose first certificate carries a different public key, are thrown, shown to the
 * user, and followed by the dialog again.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.inet.mft.management.client.gui.RetentionOptionsPanel;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateChainImporter;
import com.elrorio.util.keystore.KeyPairImporter;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.security.cert.Certificate;

final class ImportKeyPairAction extends ContextAction {

    /**
     * Must precede the string constants, which call descramble while the class initialises.
     */
    private static final int[] masks = new int[] {7, 71, 76, 3, 92};

    private static final String actionName = descramble(toCharBuffer(""));

    private static final String errorMessage = descramble(toCharBuffer(""));

    private static final String errorTitle = descramble(toCharBuffer(""));

    private static final String noKeyPairMessage = descramble(toCharBuffer(""));

    private static final String noCertificateMessage = descramble(toCharBuffer(""));

    private static final String certificateMismatchMessage = descramble(toCharBuffer(""));

    private static final String duplicateMessage = descramble(toCharBuffer(""));

    private static final String duplicateTitle = descramble(toCharBuffer(""));

    private static final String selfSignMessage = descramble(toCharBuffer(""));

    private static final String selfSignTitle = descramble(toCharBuffer(""));

    private static final String selfSignDialogTitle = descramble(toCharBuffer(""));

    private static final String actionDescription = descramble(toCharBuffer(""));

    private static final String dialogTitle = descramble(toCharBuffer(""));

    private final KeyPairPanel keyStorePanel;

    public ImportKeyPairAction(EventContext context, KeyPairPanel keyStorePanel) {
        super(context, actionName, actionDescription);
        Assert.notNull(keyStorePanel);
        this.keyStorePanel = keyStorePanel;
    }

    public void actionPerformed(ActionEvent event) {
        KeyPairImportPanel panel = new KeyPairImportPanel(context);
        // Built once, so each retry shows the same panel with its current values.
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitle).toString(), panel, context);

        do {
            if (runDialog(dialog)) {
                return;
            }
            // The alias is the value returned by getKeystorePath; it is checked for uniqueness
            // before any import work starts.
            String alias = panel.getKeystorePath();
            if (keyStorePanel.containsAlias(alias)) {
                showDuplicateAlias(alias);
                // continue reaches the while(true) test, so the dialog opens again.
                continue;
            }

            try {
                // The pair must be imported first, because the chain check compares the chain
                // against this pair's public key.
                KeyPairRecord keyPair = importKeyPair(panel.getKeyPairImporters());
                Certificate[] chain = importCertificateChain(panel.getCertificateImporters(), keyPair);
                // The chain replaces the pair's certificates only after it has passed the key
                // check.
                keyPair.setCertificates(chain);
                keyStorePanel.addEntry(new CertificateItem(context, alias, keyPair));
                return;
            } catch (Throwable th) {
                showError(th);
            }
        } while (true);

    }

    private boolean runDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * Tries each importer in array order and returns the first key pair obtained; any Exception
     * from an importer moves on to the next one. An empty array, or every importer failing, ends
     * in an IOException carrying the no-key-pair text.
     */
    private KeyPairRecord importKeyPair(KeyPairImporter[] importers) throws IOException {
        for (int i = 0; i < importers.length; i++) {

            KeyPairImporter importer = importers[i];

            try {
                return importer.getKeyPair();
            } catch (Exception e) {
                //nothing to do
            }
        }
        throw new IOException(new StringResource(context, noKeyPairMessage).toString());
    }

    private Certificate[] importCertificateChain(
            CertificateChainImporter[] importers, KeyPairRecord keyPair) throws IOException {

        Certificate[] result = null;
        // Stops at the first non-null chain. A null return falls through to the next importer, as
        // does an IOException. Other exceptions are not caught here and leave the method.
        for (int j = 0; j < importers.length && result == null; j++) {

            CertificateChainImporter importer = importers[j];

            try {
                result = importer.getCertificateChain();
            } catch (IOException e) {
                //nothing to do
            }
        }

        // The self-signed offer appears only when no importer produced a chain, and the user may
        // decline it.
        if (result == null && confirmSelfSigned()) {
            result = generateCertificates(keyPair);
        }

        // Still null here when the offer was declined, or when the generation dialog was cancelled
        // or failed.
        if (result == null) {
            throw new IOException(new StringResource(context, noCertificateMessage).toString());
        }

        // The first certificate must belong to the imported pair. A chain issued for another key
        // fails here even though both imports succeeded.
        if (!keyPair.getPublic().equals(result[0].getPublicKey())) {
            throw new IOException(new StringResource(context, certificateMismatchMessage).toString());
        }

        return result;
    }

    private void showDuplicateAlias(String alias) {
        new Notification(context, duplicateTitle, duplicateMessage, 0).show(alias);
    }

    private void showError(Throwable th) {
        new Notification(context, errorTitle, errorMessage, 0)
                .show(th.getMessage() != null ? th.getMessage() : th.toString());
    }

    private boolean confirmSelfSigned() {
        // Returns true when the user accepts a self-signed certificate.
        return new Confirmation(context, selfSignTitle, selfSignMessage).show();
    }

    /**
     * Collects settings in a RetentionOptionsPanel dialog and signs one certificate with the pair.
     * Returns null on cancel or on any exception, which leaves the caller to report the missing
     * chain.
     */
    private Certificate[] generateCertificates(KeyPairRecord keyPair) {
        RetentionOptionsPanel panel = new RetentionOptionsPanel(context);
        StandardDialog dialog = new StandardDialog(
                null, new StringResource(context, selfSignDialogTitle).toString(), panel, context);
        dialog.setVisible(true);
        dialog.dispose();

        if (dialog.isCanceled()) {
            return null;
        }

        CertificateGenerator generator = new SelfSignedCertificateGenerator(panel);
        Certificate certificate;
        try {
            certificate = generator.generateCertificate(keyPair.getKeyPair());
        } catch (Exception ce) {
            return null;
        }
        return new Certificate[] {certificate};
    }

    // Decodes an obfuscated string constant.
    private static char[] toCharBuffer(String val) {
        char[] result = val.toCharArray();
        if (result.length != 1) return result;
        // Changes only a one-char input, by XOR with a fixed value.
        result[0] ^= 0x5c;
        return result;
    }

    private static String descramble(char[] buffer) {
        for (int i = 0, l = buffer.length; i < l; i++)  {
            // XORs char i with masks[i % masks.length] and interns the result; index 5 wraps back
            // to masks[0].
            buffer[i] = (char) (buffer[i] ^ masks[i % masks.length]);
        }
        return new String(buffer).intern();
    }
}
