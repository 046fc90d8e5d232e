package com.elrorio.pgp;

import java.io.ByteArrayOutputStream;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;

/**
 * Makes binary detached OpenPGP signatures with a private key.
 */
public class PgpSigner implements Signer {

    private final PGPPrivateKey privateKey;
    private final int keyAlgorithm;
    private final int hashAlgorithm;
    private final String signerUserId;

    public PgpSigner(PGPPrivateKey privateKey, int keyAlgorithm, int hashAlgorithm, String signerUserId) {
        this.privateKey = privateKey;
        this.keyAlgorithm = keyAlgorithm;
        this.hashAlgorithm = hashAlgorithm;
        this.signerUserId = signerUserId;
    }

    public byte[] sign(byte[] data) throws SignException {
        try {
            PGPSignatureGenerator generator =
                    new PGPSignatureGenerator(keyAlgorithm, hashAlgorithm, BouncyCastleProvider.PROVIDER_NAME);
            generator.initSign(PGPSignature.BINARY_DOCUMENT, privateKey);
            if (signerUserId != null) {
                PGPSignatureSubpacketGenerator subpackets = new PGPSignatureSubpacketGenerator();
                subpackets.setSignerUserID(false, signerUserId);
                generator.setHashedSubpackets(subpackets.generate());
            }
            generator.update(data);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            generator.generate().encode(out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new SignException(e);
        }
    }
}
