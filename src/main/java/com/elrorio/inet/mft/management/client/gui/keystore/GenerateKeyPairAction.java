/*
 * Generates a new key pair and adds it to a KeyPairPanel under an alias chosen in a
 * KeyExportWizard. The wizard's password, key length and createResult value drive a KeyPairTask,
 * whose key pair and single certificate become the new entry. actionPerformed reopens the wizard
 * after a taken alias or a failed generation. It leaves only on cancel or after an entry has been
 * added.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.inet.mft.management.client.gui.KeyPairTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.event.ActionEvent;
import java.security.KeyPair;
import java.security.cert.Certificate;

final class GenerateKeyPairAction extends ContextAction {

    /**
     * Cycled by descramble; it is declared before the strings because static initialisation runs
     * top to bottom.
     */
    private static final int[] masks = new int[] {15, 28, 78, 87, 48};

    private static final String existsTitle = descramble(toCharBuffer(""));

    private static final String existsMessage = descramble(toCharBuffer(""));

    private static final String errorTitle = descramble(toCharBuffer(""));

    private static final String errorMessage = descramble(toCharBuffer(""));

    private static final String actionName = descramble(toCharBuffer(""));

    private static final String actionDescription = descramble(toCharBuffer(""));

    private final KeyPairPanel keyStorePanel;

    public GenerateKeyPairAction(EventContext context, KeyPairPanel keyStorePanel) {
        super(context, actionName, actionDescription);
        Assert.notNull(keyStorePanel);
        this.keyStorePanel = keyStorePanel;
    }

    public void actionPerformed(ActionEvent event) {
        // One wizard instance serves every pass, so a retry reopens it rather than building a
        // fresh one.
        KeyExportWizard wizard = new KeyExportWizard(context);
        do {
            if (runDialog(wizard)) {
                return;
            }
            // Aliases must be unique in the panel. A duplicate shows a notice, and continue jumps
            // to the always-true loop condition, reopening the wizard.
            if (keyStorePanel.containsAlias(wizard.getAlias())) {
                showExistingAlias(wizard.getAlias());
                continue;
            }

            try {
                // The task's generate() result is kept, and the key pair and certificate are read
                // from that returned object.
                KeyPairTask task = new KeyPairTask(
                        context, wizard.getPassword(), wizard.getKeyLength(), wizard.createResult()).generate();

                KeyPair keyPair = task.getKeyPair();
                Certificate certificate = task.getCertificate();
                // The new entry's chain holds exactly the one certificate produced by the task.
                keyStorePanel.addEntry(
                        new CertificateItem(
                                context, wizard.getAlias(), new KeyPairRecord(keyPair, new Certificate[] {certificate})));
                return;
            } catch (Throwable th) {
                showError(th);
            }
        } while (true);
    }

    /**
     * Shows and disposes the wizard, returning true when it was cancelled.
     */
    private boolean runDialog(KeyExportWizard wizard) {
        wizard.setVisible(true);
        wizard.dispose();
        return wizard.isCanceled();
    }

    private void showExistingAlias(String alias) {
        new Notification(
                context, existsTitle, existsMessage, 0).show(alias);
    }

    private void showError(Throwable th) {
        new Notification(context, errorTitle, errorMessage, 0).show(th.getMessage());
    }

    // Decodes an obfuscated string constant.
    private static char[] toCharBuffer(String val) {
        char[] result = val.toCharArray();
        if (result.length != 1) return result;
        // Only a single-char input is XORed here; input of any other length is returned as is.
        result[0] ^= 0x30;
        return result;
    }

    private static String descramble(char[] buffer) {
        for (int i = 0, l = buffer.length; i < l; i++)  {
            // XORs char i with masks[i % 5]; for example, index 6 uses masks[1]. The result is
            // interned.
            buffer[i] = (char) (buffer[i] ^ masks[i % masks.length]);
        }
        return new String(buffer).intern();
    }
}
