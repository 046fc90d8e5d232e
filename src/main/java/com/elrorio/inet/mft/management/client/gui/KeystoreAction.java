package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import java.awt.event.ActionEvent;

/** Edits the key store of the server and stores it there. */
final class KeystoreAction extends ContextAction {

    public KeystoreAction(EventContext context) {
        super(context, "", "");
    }

    public void actionPerformed(ActionEvent event) {
        try {
            KeystoreSettings settings = KeystoreSettings.load(context);
            KeystoreDialog dialog = new KeystoreDialog(context, settings.getCertificateMap(), settings.getPublicKeyMap(),
                settings.getKeyPairMap(), settings.getPgpKeystore(), new String[0]);
            if (!dialog.confirm()) return;
            settings.setCertificateMap(dialog.getCertificateMap());
            settings.setPublicKeyMap(dialog.getPublicKeyMap());
            settings.setKeyPairMap(dialog.getKeyPairMap());
            settings.setPgpKeystore(dialog.getPgpKeystore());
            settings.commit();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }
}
