/*
 * Attaches an imported certificate chain to the key pair selected in a KeyPairPanel.
 * actionPerformed returns at once when nothing is selected. Otherwise it shows a
 * CertificateImportPanel in a StandardDialog, and after each confirmation it tries the panel's
 * importers, checks the chain against the key pair and stores it on the entry. A failure is shown
 * as a notification and the dialog is shown again with the same panel instance.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateChainImporter;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.security.cert.Certificate;

final class CertificateImportAction extends ContextAction {

    private static final String title = __descramble(__toCharBuffer(""));
    private static final String description = __descramble(__toCharBuffer(""));
    private static final String dialogTitle = __descramble(__toCharBuffer(""));
    private static final String missingChainMessage = __descramble(__toCharBuffer(""));
    private static final String mismatchMessage = __descramble(__toCharBuffer(""));
    private static final String errorTitle = __descramble(__toCharBuffer(""));
    private static final String notificationTitle = __descramble(__toCharBuffer(""));

    /**
     * Source of the selected entry; the constructor asserts it is not null.
     */
    private final KeyPairPanel panel;

    public CertificateImportAction(EventContext context, KeyPairPanel panel) {
        super(context, title, description);
        Assert.notNull(panel);
        this.panel = panel;
    }

    /**
     * showDialog returns true when the dialog was canceled, so the loop body runs only after a
     * confirmation. Any Throwable from fetching or from setCertificates is reported and the loop
     * repeats; only a completed setCertificates reaches the break.
     */
    public void actionPerformed(ActionEvent e) {
        CertificateItem entry = panel.getSelectedEntry();
        if (entry == null) {
            return;
        }
        CertificateImportPanel importPanel = new CertificateImportPanel(context);
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitle).toString(), importPanel, context);
        // Reopen the dialog until the import succeeds or the user cancels
        while (!showDialog(dialog)) {
            try {
                Certificate[] chain = fetchCertificateChain(importPanel.getImporters(), entry.getKeyPairRecord());
                entry.setCertificates(chain);
                break;
            } catch (Throwable error) {
                showError(error);
            }
        }
    }

    /**
     * The canceled state is read after dispose, and the same dialog object is shown again on the
     * next pass of actionPerformed's loop.
     */
    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * Importers are tried in array order. An IOException from one is swallowed and the next is
     * tried, while other exceptions propagate. If no importer yields a chain, or the first
     * certificate's public key does not equal the record's public key, a localized IOException is
     * thrown. For example, with importers [A, B] where A throws and B returns a chain, B's chain
     * is used if its first key matches.
     */
    private Certificate[] fetchCertificateChain(CertificateChainImporter[] chainImporter, KeyPairRecord record) throws IOException {
        boolean __tmp = KeyPairPanel.__loopFlag;
        Certificate[] chain = null;
        // Use the first importer that yields a chain
        for (int i = 0; i < chainImporter.length && chain == null; i++) {
            try {
                chain = chainImporter[i].getCertificateChain();
            } catch (IOException ignored) {
            }
            if (__tmp) {
                break;
            }
        }
        if (chain == null) {
            throw new IOException(new StringResource(context, missingChainMessage).toString());
        }
        if (!record.getPublic().equals(chain[0].getPublicKey())) {
            throw new IOException(new StringResource(context, mismatchMessage).toString());
        }
        return chain;
    }

    private void showError(Throwable throwable) {
        // Falls back to toString when the message is null, so the notification still has text, at
        // least the exception class name.
        String message = throwable.getMessage() != null ? throwable.getMessage() : throwable.toString();
        new Notification(context, errorTitle, notificationTitle, 0).show(message);
    }

    // Decodes an obfuscated string constant
    private static char[] __toCharBuffer(String __source) {
        char[] __chars = __source.toCharArray();
        if (__chars.length == 1)
            __chars[0] ^= '0';
        return __chars;
    }

    /**
     * Same per-position XOR scheme as the other panels in this package, with its own five
     * constants; the result is interned.
     */
    private static String __descramble(char[] chars) {
        int length = chars.length;
        char[] __buffer = chars;
        for (int __index = 0; __index < length; __index++) {
            __buffer[__index] ^= (__index % 5) == 1 ? 42 : (__index % 5) == 2 ? 66 : (__index % 5) == 3 ? 3 : (__index % 5) == 4 ? 48 : 11;
        }
        return new String(__buffer).intern();
    }
}
