/*
 * Exports the certificate and public key of the key pair selected in a KeyPairPanel, to targets
 * chosen in a CertificateExportPanel dialog. actionPerformed loops over that dialog. Each pass
 * builds a record from the first certificate in the pair's chain and another from that
 * certificate's public key, then tries the certificate export before the public key export. A
 * cancel ends the action; a declined overwrite or a caught error reopens the dialog. The string
 * constants are computed at class load by toCharBuffer and then descramble, which both depend on
 * masks.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.event.ActionEvent;
import java.io.File;

public class ExportCertificateAction extends ContextAction {

    /**
     * Key sequence cycled by descramble. It must stay declared above the string constants: static
     * fields initialise in textual order, so a constant placed earlier would find this array still
     * null.
     */
    private static final int[] masks = new int[] {104, 80, 39, 89, 33};

    private static final String dialogTitle = descramble(toCharBuffer(""));

    private static final String errorTitle = descramble(toCharBuffer(""));

    private static final String errorMessage = descramble(toCharBuffer(""));

    private static final String overwriteTitle = descramble(toCharBuffer(""));

    private static final String overwriteMessage = descramble(toCharBuffer(""));

    private static final String actionName = descramble(toCharBuffer(""));

    private static final String actionDescription = descramble(toCharBuffer(""));

    private final KeyPairPanel keyStorePanel;

    public ExportCertificateAction(EventContext context, KeyPairPanel keyStorePanel) {
        super(context, actionName, actionDescription);
        Assert.notNull(keyStorePanel);
        this.keyStorePanel = keyStorePanel;
    }

    public void actionPerformed(ActionEvent event) {

        // With no selection there is nothing to export, so the action returns without any message.
        CertificateItem selected = keyStorePanel.getSelectedEntry();
        if (null == selected) {
            return;
        }

        // Panel and dialog are built once, so every retry reopens the same instance and reads its
        // current values.
        CertificateExportPanel panel = new CertificateExportPanel(context, true);
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitle).toString(), panel, context);
        CertificateRecord certificate;
        PublicKeyRecord publicKey;
        // The loop condition uses ||, so the public key export runs only after the certificate
        // export returns true. If either returns false the dialog is shown again, and the next
        // pass repeats the certificate step as well.
        do {
            // runDialog returns true on cancel, which ends the action without exporting anything.
            if (runDialog(dialog)) {
                return;
            }
            KeyPairRecord pair = selected.getKeyPairRecord();
            // Only element 0 of the chain is used, so the pair must hold at least one certificate.
            // Both records carry the pair's creation date.
            certificate = new CertificateRecord(pair.getCertificates()[0], pair.getCreationDate());
            publicKey = new PublicKeyRecord(pair.getCertificates()[0].getPublicKey(), pair.getCreationDate());
        } while (!exportCertificate(certificate, panel.getCertificatePath(), panel.createCertificateExporter())
                || !exportPublicKey(publicKey, panel.getPublicKeyPath(),
                    panel.createPublicKeyExporter(selected.getAlias(), selected.getKeyPairRecord().getPrivate()))
        );
    }

    /**
     * Shows the dialog, disposes it and returns its cancel flag; the same dialog object is reused
     * on the next loop pass.
     */
    private boolean runDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * Returns true when the exporter is null (that part is skipped) or the certificate was handed
     * to the exporter. Returns false when the user refuses to overwrite an existing file, or when
     * any exception occurs, after showing its message.
     */
    private boolean exportCertificate(CertificateRecord certificate, String path, CertificateExporter exporter) {
        if (null == exporter) {
            return true;
        }
        try {
            File certificateFile = new File(path);
            boolean exists = certificateFile.exists();
            // Only an existing file triggers the prompt. A new path goes straight to
            // setCertificate, while an existing one whose overwrite is declined returns false and
            // reopens the dialog.
            if (exists && !confirmOverwrite(certificateFile.getAbsolutePath())) {
                return false;
            }
            exporter.setCertificate(certificate);
        } catch (Exception exception) {
            showError(exception);
            return false;
        }
        return true;
    }

    /**
     * Same contract as exportCertificate, applied to the public key path and exporter.
     */
    private boolean exportPublicKey(PublicKeyRecord publicKey, String path, PublicKeyExporter exporter) {
        if (exporter == null) {
            return true;
        }
        try {
            File keyFile = new File(path);
            if (keyFile.exists() && !confirmOverwrite(keyFile.getAbsolutePath())) {
                return false;
            }
            exporter.setPublicKey(publicKey);
        } catch (Exception exception) {
            showError(exception);
            return false;
        }
        return true;
    }

    private boolean confirmOverwrite(String path) {
        // The absolute path is passed as the message argument; true means the user agreed to
        // overwrite.
        return new Confirmation(context, overwriteTitle, overwriteMessage).show(path);
    }

    private void showError(Exception exception) {
        // Falls back to toString when the exception has no message, so the notification always
        // receives some text.
        new Notification(context, errorTitle, errorMessage, 0).show(exception.getMessage() != null ? exception.getMessage() : exception.toString());
    }

    // Decodes an obfuscated string constant.
    private static char[] toCharBuffer(String val) {
        // Only a one-char input is changed, by XOR with a fixed value; input of any other length
        // passes through unchanged.
        char[] result = val.toCharArray();
        if (result.length != 1) return result;
        result[0] ^= 0x21;
        return result;
    }

    private static String descramble(char[] buffer) {
        for (int i = 0, l = buffer.length; i < l; i++)  {
            // Char i is XORed with masks[i % masks.length], cycling the five masks: index 5 reuses
            // masks[0] and index 7 uses masks[2]. The result is interned.
            buffer[i] = (char) (buffer[i] ^ masks[i % masks.length]);
        }
        return new String(buffer).intern();
    }
}
