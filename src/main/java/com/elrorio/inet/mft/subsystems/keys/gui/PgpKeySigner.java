package com.elrorio.inet.mft.subsystems.keys.gui;

import java.util.Collection;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

/** Signs a PGP public key with one of the secret keys the user picks. */
public interface PgpKeySigner {

    void sign(Listener listener, PGPPublicKey key, Collection<PGPSecretKeyRing> signatures, char[] password);

    interface Listener {

        void onCompleted(PgpKeySigner signer, PGPPublicKeyRing signedKeyRing);

        void onCancelled(PgpKeySigner signer);
    }
}
