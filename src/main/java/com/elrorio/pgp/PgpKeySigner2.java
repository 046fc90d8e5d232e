/*
 * Certifies public keys with one fixed private key. It builds a positive-certification signature
 * using SHA-256 with no hashed subpackets and attaches it under the key's first user id. The key's
 * algorithm id is supplied by the caller, as PgpFactoryImpl does through algorithmId.
 */
package com.elrorio.pgp;

import com.elrorio.util.Assert;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketVector;

public class PgpKeySigner2 implements KeySigner {

    private final PGPPrivateKey privateKey;
    private final int keyAlgorithm;
    private static final String providerName = decodeString(decodeChars(""));

    public PgpKeySigner2(PGPPrivateKey privateKey, int keyAlgorithm) {
        Assert.notNull(privateKey);
        this.privateKey = privateKey;
        this.keyAlgorithm = keyAlgorithm;
    }

    /**
     * A fresh generator is built on each call. Only the first user id is certified. A key with no
     * user ids makes next() throw, which is wrapped in SignException like every other failure. The
     * result is the key object returned by addCertification.
     */
    public PGPPublicKey sign(PGPPublicKey publicKey) throws KeySigner.SignException {
        try {
            PGPSignature certificate = createGenerator().generate();
            return PGPPublicKey.addCertification(publicKey, publicKey.getUserIDs().next().toString(), certificate);
        } catch (Exception e) {
            throw new KeySigner.SignException(e);
        }
    }

    /**
     * The generator must be initialised for positive certification before the subpackets are set
     * and the signature is generated.
     */
    private PGPSignatureGenerator createGenerator() throws Exception {
        PGPSignatureGenerator signatureGen =
                new PGPSignatureGenerator(keyAlgorithm, HashAlgorithmTags.SHA256, providerName);
        signatureGen.initSign(PGPSignature.POSITIVE_CERTIFICATION, privateKey);
        signatureGen.setHashedSubpackets(emptySubpackets());
        return signatureGen;
    }

    /**
     * A new subpacket generator with nothing added yields an empty vector, so the signature
     * carries no hashed subpackets.
     */
    private PGPSignatureSubpacketVector emptySubpackets() {
        PGPSignatureSubpacketGenerator subGen = new PGPSignatureSubpacketGenerator();
        return subGen.generate();
    }

    private static char[] decodeChars(String encodedString) {
        char[] chars = encodedString.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char) 18;
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by its position modulo 5 and interns the result.
     */
    private static String decodeString(char[] chars) {
        int i;
        for (i = 0; i < chars.length; i++) {
            chars[i] ^= (char) (i % 5 == 3 ? 18 : (i % 5 == 1 ? 112 : (i % 5 == 0 ? 41 : (i % 5 == 2 ? 'M' : 18))));
        }
        return new String(chars).intern();
    }

}
