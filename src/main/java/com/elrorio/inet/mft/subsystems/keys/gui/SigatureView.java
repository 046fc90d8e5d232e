package com.elrorio.inet.mft.subsystems.keys.gui;

import java.util.Collection;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;

/** Shows the signatures of a PGP public key. */
public interface SigatureView {

    void show(Listener listener);

    void hide();

    void setKey(PGPPublicKey key);

    /** @param keys the secret key rings that name the signers they hold */
    void setSignatures(Collection<PGPSecretKeyRing> keys, Collection<PGPSignature> signatures);

    interface Listener {

        void onSubmit(SigatureView view);
    }
}
