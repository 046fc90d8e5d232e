/*
 * Creates the PGP encrypter, decrypter, signer, verifier and key signer, and registers the Bouncy
 * Castle provider when the class loads. The cipher and hash algorithm ids are fixed per factory
 * instance. The public-key algorithm id for signing comes from the private key's JCA algorithm
 * name through algorithmId.
 */
package com.elrorio.pgp;

import java.security.Security;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class PgpFactoryImpl implements PgpFactory {

    private final int cipherAlgorithm;
    private final int hashAlgorithm;
    private static final String[] algorithmNames =
            {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
             decodeString(decodeChars(""))};

    static {
        // Runs once per class load; Security.addProvider leaves an already installed provider of
        // the same name in place.
        Security.addProvider(new BouncyCastleProvider());
    }

    public PgpFactoryImpl(int cipherAlgorithm, int hashAlgorithm) {
        this.cipherAlgorithm = cipherAlgorithm;
        this.hashAlgorithm = hashAlgorithm;
    }

    public PgpFactoryImpl() {
        // Defaults to CAST5 for the symmetric cipher and SHA-256 for hashing.
        this(SymmetricKeyAlgorithmTags.CAST5, HashAlgorithmTags.SHA256);
    }

    /**
     * A null privateKey gives signing algorithm 0 and an unsigned encrypter. A null publicKey is
     * passed through unchanged.
     */
    public Encrypter createEncrypter(PGPPublicKey publicKey, PGPPrivateKey privateKey, String signerUserId,
                                     boolean integrityProtected, boolean compress, boolean armor) {
        return new PgpEncrypter(publicKey, cipherAlgorithm, privateKey,
                        privateKey != null ? algorithmId(privateKey.getKey().getAlgorithm()) : 0, hashAlgorithm,
                        signerUserId, integrityProtected, compress, armor);
    }

    public Decrypter createDecrypter(PGPSecretKeyRing secretKeyRing, char[] passphrase,
                                     PGPPublicKeyRing publicKeyRing) {
        return new PgpDecrypter(secretKeyRing, passphrase, publicKeyRing);
    }

    public Signer createSigner(PGPPrivateKey privateKey, String signerUserId) {
        // Unlike createEncrypter, this needs a non-null key, because the algorithm id is read from
        // it before the signer is built.
        return new PgpSigner(privateKey, algorithmId(privateKey.getKey().getAlgorithm()), hashAlgorithm, signerUserId);
    }

    public Verifier createVerifier(PGPPublicKeyRing publicKeyRing) {
        return new PgpVerifier(publicKeyRing);
    }

    public KeySigner createKeySigner(PGPPrivateKey keySigningKey) throws PgpFactory.CreationException {
        // The key-signing key must be non-null for the same reason.
        return new PgpKeySigner2(keySigningKey, algorithmId(keySigningKey.getKey().getAlgorithm()));
    }

    /**
     * Compares the name case-insensitively against three stored names, returning the RSA general,
     * DSA or ElGamal-encrypt tag. Any other name throws IllegalArgumentException, whose message is
     * a fixed prefix followed by the name.
     */
    private int algorithmId(String algorithmName) {
        if (algorithmName.equalsIgnoreCase(algorithmNames[3])) {
            return PublicKeyAlgorithmTags.RSA_GENERAL;
        } else if (algorithmName.equalsIgnoreCase(algorithmNames[2])) {
            return PublicKeyAlgorithmTags.DSA;
        } else if (algorithmName.equalsIgnoreCase(algorithmNames[1])) {
            return PublicKeyAlgorithmTags.ELGAMAL_ENCRYPT;
        } else {
            throw new IllegalArgumentException(algorithmNames[0] + algorithmName);
        }
    }

    private static char[] decodeChars(String encodedString) {
        char[] chars = encodedString.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char) 110;
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by its position modulo 5 and interns the result.
     */
    private static String decodeString(char[] chars) {
        int i;
        for (i = 0; i < chars.length; i++) {
            chars[i] ^= (char) (i % 5 == 3 ? 73 : (i % 5 == 1 ? 111 : (i % 5 == 0 ? 114 : (i % 5 == 2 ? 118 : 110))));
        }
        return new String(chars).intern();
    }

}
