/*
 * Menu action that creates a key pair through a KeyExportWizard, exports it, and adds the
 * resulting certificate to a KeyStorePanel2. Each time the wizard closes without being canceled, a
 * KeyPairTask generates the key pair and a one-certificate chain. That record is handed to the
 * key-pair exporter, then to the optional certificate and public-key exporters, and finally shown
 * as a CertificateDetailPanel. Whether an existing alias or a failure reopens the wizard depends
 * on KeyStorePanel2.skipLoops.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.event.ActionEvent;
import java.io.File;
import java.security.cert.Certificate;

final class KeyPairGenerateAction extends ContextAction {

    private final KeyStorePanel2 keyStore;

    public KeyPairGenerateAction(EventContext context, KeyStorePanel2 keyStore) {
        super(context, name, description);
        Assert.notNull(keyStore);
        this.keyStore = keyStore;
    }

    public void actionPerformed(ActionEvent e) {
        // Read once per invocation. When false, an alias already in the key store or any failure
        // reopens the same wizard; when true, an existing alias only shows a notice and generation
        // goes ahead, and a failure ends the loop.
        boolean skipLoops = KeyStorePanel2.skipLoops;
        KeyExportWizard wizard = new KeyExportWizard(context);
        // Show the wizard again until a key pair is created or the user cancels.
        while (!showDialog(wizard)) {
            if (keyStore.containsAlias(wizard.getKeystorePath())) {
                notifySaved(wizard.getKeystorePath());
                if (!skipLoops) {
                    continue;
                }
            }

            try {
                // Password, key index and selection come from the wizard, which must have just
                // been closed without cancel for these values to be current.
                KeyPairTask task = new KeyPairTask(context, wizard.getKeystorePassword(),
                        wizard.getKeyIndex(), wizard.getKeySelection()).generate();
                // The chain holds exactly the one generated certificate, so getCertificates()[0]
                // below is that certificate.
                KeyPairRecord keyPairRecord = new KeyPairRecord(task.getKeyPair(),
                        new Certificate[]{task.getCertificate()});
                KeyPairExporter keyPairExporter = wizard.createKeyPairExporter(keyPairRecord.getCertificates());
                exportKeyPair(keyPairRecord, wizard.getExportAlias(), keyPairExporter);

                CertificateRecord certificateRecord = new CertificateRecord(keyPairRecord.getCertificates()[0],
                        keyPairRecord.getCreationDate());
                CertificateExporter certificateExporter = wizard.getCertificateExporter();
                // A null exporter means no certificate export was chosen; exportCertificate would
                // also return true on null.
                if (certificateExporter != null) {
                    exportCertificate(certificateRecord, wizard.getExportPassword(), certificateExporter);
                }

                PublicKeyExporter publicKeyExporter = wizard.createPublicKeyExporter(keyPairRecord.getPrivate());
                if (publicKeyExporter != null) {
                    PublicKeyRecord publicKeyRecord = new PublicKeyRecord(keyPairRecord.getPublic(),
                            keyPairRecord.getCreationDate());
                    exportPublicKey(publicKeyRecord, wizard.getExportFormat(), publicKeyExporter);
                }

                // Only reached if no step above threw, so the key store never shows a certificate
                // whose generation failed.
                keyStore.addCertificate(new CertificateDetailPanel(context,
                        wizard.getKeystorePath(), certificateRecord));
            } catch (Throwable t) {
                notifyError(t);
                if (!skipLoops) {
                    continue;
                }
            }
            break;
        }
    }

    /**
     * Returns true when the user canceled, so the caller's loop runs only while the dialog closes
     * without cancel; dispose frees native resources, but the wizard's values stay readable.
     */
    private boolean showDialog(KeyExportWizard dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private void notifySaved(String alias) {
        new Notification(context, savedTitle, savedMessage, 0).show(alias);
    }

    private void notifyError(Throwable throwable) {
        new Notification(context, errorTitle, errorMessage, 0).show(throwable.getMessage());
    }

    /**
     * Returns false if the target file exists and the user declines to overwrite it, or if the
     * exporter throws; in that case the message is shown via notifyException. The caller ignores
     * the result and carries on.
     */
    private boolean exportKeyPair(KeyPairRecord keyPairRecord, String alias, KeyPairExporter keyPairExporter) {
        try {
            if (new File(alias).exists() && !confirmOverwrite(new File(alias).getAbsolutePath())) {
                return false;
            }
            keyPairExporter.setKeyPair(keyPairRecord);
        } catch (Exception e) {
            notifyException(e);
            return false;
        }
        return true;
    }

    private boolean exportCertificate(CertificateRecord certificateRecord, String alias, CertificateExporter certificateExporter) {
        // A null exporter counts as success, so callers may pass one without checking.
        if (certificateExporter == null) {
            return true;
        }
        try {
            if (new File(alias).exists() && !confirmOverwrite(new File(alias).getAbsolutePath())) {
                return false;
            }
            certificateExporter.setCertificate(certificateRecord);
        } catch (Exception e) {
            notifyException(e);
            return false;
        }
        return true;
    }

    /**
     * The alias is checked as a file path for an overwrite prompt before setPublicKey is called.
     */
    private boolean exportPublicKey(PublicKeyRecord publicKeyRecord, String alias, PublicKeyExporter publicKeyExporter) {
        if (publicKeyExporter == null) {
            return true;
        }
        try {
            if (new File(alias).exists() && !confirmOverwrite(new File(alias).getAbsolutePath())) {
                return false;
            }
            publicKeyExporter.setPublicKey(publicKeyRecord);
        } catch (Exception e) {
            notifyException(e);
            return false;
        }
        return true;
    }

    private boolean confirmOverwrite(String alias) {
        return new Confirmation(context, overwriteTitle, overwriteMessage).show(alias);
    }

    private void notifyException(Exception e) {
        // Falls back to toString when the exception has no message, so the notice never shows a
        // null text.
        new Notification(context, errorTitle, exceptionMessage, 0).show((e.getMessage() != null) ? e.getMessage() : e.toString());
    }

    private static final String savedMessage;
    private static final String savedTitle;
    private static final String errorMessage;
    private static final String exceptionMessage;
    private static final String errorTitle = descramble(toCharBuffer(""));
    private static final String overwriteTitle;
    private static final String overwriteMessage;
    private static final String name;
    private static final String description;

    static {
        description = descramble(toCharBuffer(""));
        name = descramble(toCharBuffer(""));
        savedTitle = descramble(toCharBuffer(""));
        exceptionMessage = descramble(toCharBuffer(""));
        errorMessage = descramble(toCharBuffer(""));
        overwriteTitle = descramble(toCharBuffer(""));
        overwriteMessage = descramble(toCharBuffer(""));
        savedMessage = descramble(toCharBuffer(""));
    }

    private static char[] toCharBuffer(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 2;
        }
        return chars;
    }

    /**
     * XORs the array in place with five keys cycled by index and interns the result;
     * toCharBuffer's extra XOR applies only to one-char inputs.
     */
    private static String descramble(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= (i % 5 == 0) ? 62 : (i % 5 == 1) ? 98 : (i % 5 == 2) ? 47 : (i % 5 == 3) ? 69 : 2;
        }
        return new String(chars).intern();
    }
}
