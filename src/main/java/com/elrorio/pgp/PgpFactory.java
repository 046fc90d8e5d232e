package com.elrorio.pgp;

import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

/**
 * Makes the OpenPGP encrypters, decrypters, signers, verifiers and key signers.
 */
public interface PgpFactory {

    Encrypter createEncrypter(PGPPublicKey publicKey, PGPPrivateKey privateKey, String signerUserId,
                              boolean integrityProtected, boolean compress, boolean armor);

    Decrypter createDecrypter(PGPSecretKeyRing secretKeyRing, char[] passphrase, PGPPublicKeyRing publicKeyRing);

    Signer createSigner(PGPPrivateKey privateKey, String signerUserId);

    Verifier createVerifier(PGPPublicKeyRing publicKeyRing);

    KeySigner createKeySigner(PGPPrivateKey keySigningKey) throws CreationException;

    class CreationException extends Exception {

        public CreationException(Throwable cause) {
            super(cause.getMessage(), cause);
        }
    }
}
