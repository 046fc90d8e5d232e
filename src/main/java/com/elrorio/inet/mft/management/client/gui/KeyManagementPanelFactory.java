package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * A panel factory of the management window with nothing to offer: the key store dialog is opened by the File menu (KeystoreAction), and each service editor loads the key aliases itself (KeystoreSettings).
 */
public final class KeyManagementPanelFactory {

    public KeyManagementPanelFactory(EventContext context) {
        Assert.notNull(context);
    }
}
