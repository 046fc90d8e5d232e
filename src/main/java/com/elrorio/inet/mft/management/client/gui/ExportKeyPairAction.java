/*
 * Exports the key pair selected in a KeyPairPanel to a file that the user chooses. Without a
 * selection actionPerformed does nothing. Otherwise it shows a file chooser dialog, and on each
 * confirmation it fires a KeyPairEvent export on the separate eventContext, using the first
 * certificate's subject name as the alias. A failed export reports an ErrorEvent and shows the
 * dialog again, so the loop ends only on success or cancel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.keystore.CertificateItem;
import com.elrorio.inet.mft.management.client.gui.keystore.KeyPairPanel;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.event.ActionEvent;
import java.security.cert.X509Certificate;

class ExportKeyPairAction extends ContextAction {

    private static final String dialogTitleKey = decodeString(encodeChars(""));
    private static final String actionDescription = decodeString(encodeChars(""));
    private static final String actionName = decodeString(encodeChars(""));
    /**
     * Context that carries the export event, kept apart from the inherited context used for
     * resources and errors.
     */
    private final EventContext eventContext;
    private final KeyPairPanel keyPairSource;

    public ExportKeyPairAction(EventContext context, EventContext eventContext, KeyPairPanel keyPairSource) {
        super(context, actionName, actionDescription);
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        Assert.notNull(keyPairSource);
        this.keyPairSource = keyPairSource;
    }

    public void actionPerformed(ActionEvent e) {
        CertificateItem selected = keyPairSource.getSelectedEntry();
        if (selected == null) {
            return;
        }
        FileChooserPanel filePanel = new FileChooserPanel(context);
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitleKey).toString(),
                filePanel, context);
        // The same dialog and file panel are shown again on each pass, so the previous path stays
        // in the panel.
        while (!isDialogCanceled(dialog)) {
            KeyPairRecord record = selected.getKeyPairRecord();

            // Only the first certificate in the record names the alias, and it must be an
            // X509Certificate.
            final String alias = ((X509Certificate) record.getCertificates()[0]).getSubjectX500Principal().getName();

            try {
                new KeyPairEvent(eventContext, alias, record.getKeyPair(), filePanel.getFilePath()).export();
                // A successful export ends the action without showing the dialog again.
                return;
            } catch (Throwable t) {
                // Reports the failure and then loops, letting the user pick another path or
                // cancel.
                new ErrorEvent(context, t, true).fire();
            }
        }
    }

    /**
     * Shows the dialog, disposes it, and then reports whether the user canceled.
     */
    private boolean isDialogCanceled(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    // Turns the string into chars, flipping the only char of a one-char string.
    private static char[] encodeChars(String s) {
        // Only a one-char array is changed, by XOR with 9.
        char[] array = s.toCharArray();
        if (array.length == 1) {
            array[0] ^= 9;
        }
        return array;
    }

    // Reverses the XOR masking of string constants.
    private static String decodeString(final char[] charArray) {
        // Changes the array in place, XORing each char with the value for its index modulo 5. For
        // example, index 3 uses 0x79.
        for (int i = 0, len = charArray.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    charArray[i] ^= 0x12;
                    break;
                case 1:
                    charArray[i] ^= 0x55;
                    break;
                case 2:
                    charArray[i] ^= 0x38;
                    break;
                case 3:
                    charArray[i] ^= 0x79;
                    break;
                default:
                    charArray[i] ^= 0x9;
                    break;
            }
        }

        return new String(charArray).intern();
    }

}
