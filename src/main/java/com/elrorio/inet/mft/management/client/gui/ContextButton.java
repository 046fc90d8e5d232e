/*
 * A button whose action is an ExportKeyPairAction for the given key pair panel; the constructor
 * also creates a CertificateRequestGenerator for eventContext and keeps no reference to it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.keystore.KeyPairPanel;
import com.elrorio.util.event.EventContext;

import javax.swing.JButton;

public class ContextButton extends JButton {

    public static boolean flag;

    public ContextButton(EventContext context, EventContext eventContext, KeyPairPanel aExportKeyPairAction) {
        super(new ExportKeyPairAction(context, eventContext, aExportKeyPairAction));
        new CertificateRequestGenerator(eventContext);
    }

}
