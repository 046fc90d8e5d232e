package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.keyactions.KeyManagerPanel;
import com.elrorio.inet.mft.management.client.gui.keystore.KeyPairPanel;
import com.elrorio.inet.mft.subsystems.keys.gui.PgpKeySignDialog;
import com.elrorio.inet.mft.subsystems.keys.gui.SignatureDialog;
import com.elrorio.inet.mft.subsystems.keys.gui.SignaturePresenter;
import com.elrorio.inet.mft.subsystems.keys.gui.VisualPgpKeySigner;
import com.elrorio.pgp.PgpFactoryImpl;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.error.VisualErrorPresenter;
import com.elrorio.util.gui.error.VisualExceptionPresenter;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;
import java.awt.BorderLayout;
import javax.swing.JTabbedPane;

/** The key store of the server: its key pairs, the certificates and public keys it trusts, and its PGP keys. */
final class KeystorePanel extends ContextPanel {

    private final KeyStorePanel2 trustedKeys;
    private final KeyPairPanel keyPairs;
    private final KeyManagerPanel pgpKeys;

    /**
     * @param tabNames handed to the panel of the certificates and public keys
     */
    public KeystorePanel(EventContext context, CertificateMap certificateMap, PublicKeyMap publicKeyMap, KeyPairMap keyPairMap,
                         PgpKeystore pgpKeystore, String[] tabNames) {
        super(context);
        trustedKeys = new KeyStorePanel2(this.context, certificateMap, publicKeyMap, tabNames);
        keyPairs = new KeyPairPanel(this.context, keyPairMap);
        PgpKeySignDialog signDialog = new PgpKeySignDialog(this);
        pgpKeys = new KeyManagerPanel(this.context, new SignaturePresenter(new SignatureDialog(this)),
            new VisualPgpKeySigner(signDialog, new VisualErrorPresenter(signDialog.getNoKeysErrorView()),
                new VisualExceptionPresenter(signDialog.getExceptionView()), new PgpFactoryImpl()), pgpKeystore);
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(keyPairs.toString(), keyPairs);
        tabs.addTab(trustedKeys.toString(), trustedKeys);
        tabs.addTab(pgpKeys.toString(), pgpKeys);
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

    public PgpKeystore getPgpKeystore() {
        return pgpKeys.buildKeystore();
    }
}
