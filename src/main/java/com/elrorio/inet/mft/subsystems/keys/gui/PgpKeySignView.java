package com.elrorio.inet.mft.subsystems.keys.gui;

import com.elrorio.util.gui.error.ErrorView;
import com.elrorio.util.gui.error.ExceptionView;

import java.util.Collection;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

/** Picks the secret key that signs a PGP public key. */
public interface PgpKeySignView {

    void show(Listener listener);

    void hide();

    void setKey(PGPPublicKey key);

    void setSigningKeys(Collection<PGPSecretKeyRing> signingKeys);

    PGPSecretKeyRing getSigningKey();

    ErrorView getNoKeysErrorView();

    ExceptionView getExceptionView();

    interface Listener {

        void onSubmit(PgpKeySignView view);

        void onCancel(PgpKeySignView view);
    }
}
