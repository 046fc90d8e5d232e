package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.keystore.KeyPairPanel;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;
import java.awt.BorderLayout;
import javax.swing.JTabbedPane;

/** The key store of the server: its key pairs, and the certificates and public keys it trusts. */
final class KeystorePanel extends ContextPanel {

    private final KeyStorePanel2 trustedKeys;
    private final KeyPairPanel keyPairs;
    private final PgpKeystore pgpKeystore;

    /**
     * @param tabNames the names of the tabs of the certificates and public keys
     */
    public KeystorePanel(EventContext context, CertificateMap certificateMap, PublicKeyMap publicKeyMap, KeyPairMap keyPairMap,
                         PgpKeystore pgpKeystore, String[] tabNames) {
        super(context);
        trustedKeys = new KeyStorePanel2(this.context, certificateMap, publicKeyMap, tabNames);
        keyPairs = new KeyPairPanel(this.context, keyPairMap);
        this.pgpKeystore = pgpKeystore;
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(keyPairs.toString(), keyPairs);
        tabs.addTab(String.valueOf(tabNames.length > 0 ? tabNames[0] : ""), trustedKeys);
        setLayout(new BorderLayout());
        add(tabs, BorderLayout.CENTER);
    }

    public CertificateMap getCertificateMap() {
        return trustedKeys.toCertificateMap();
    }

    public PublicKeyMap getPublicKeyMap() {
        return trustedKeys.toPublicKeyMap();
    }

    public KeyPairMap getKeyPairMap() {
        return keyPairs.getKeyPairMap();
    }

    /** @return the PGP keys, as given: the PGP key manager edits them */
    public PgpKeystore getPgpKeystore() {
        return pgpKeystore;
    }
}
