package com.elrorio.pgp;

import java.io.ByteArrayInputStream;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;

/**
 * Checks detached OpenPGP signatures (binary or armored) against a public key ring.
 */
public class PgpVerifier implements Verifier {

    private final PGPPublicKeyRing publicKeyRing;

    public PgpVerifier(PGPPublicKeyRing publicKeyRing) {
        this.publicKeyRing = publicKeyRing;
    }

    public void process(byte[] data, byte[] signature) throws VerificationException {
        boolean verified;
        try {
            PGPObjectFactory factory = new PGPObjectFactory(PGPUtil.getDecoderStream(new ByteArrayInputStream(signature)));
            Object object = factory.nextObject();
            if (!(object instanceof PGPSignatureList)) {
                throw new VerificationException(String.valueOf(object));
            }
            PGPSignature sig = ((PGPSignatureList) object).get(0);
            PGPPublicKey key = publicKeyRing.getPublicKey(sig.getKeyID());
            if (key == null) {
                throw new PublicKeyNotFoundException(sig.getKeyID(), null);
            }
            sig.initVerify(key, BouncyCastleProvider.PROVIDER_NAME);
            sig.update(data);
            verified = sig.verify();
        } catch (VerificationException e) {
            throw e;
        } catch (Exception e) {
            throw new VerificationException(e);
        }
        if (!verified) {
            throw new VerificationException(Long.toHexString(publicKeyRing.getPublicKey().getKeyID()));
        }
    }
}
