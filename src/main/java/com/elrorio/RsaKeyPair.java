package com.elrorio;

/**
 * A private and a public RSA key made together.
 */
public class RsaKeyPair {

    private final RsaPrivateKey privateKey;
    private final RsaPublicKey publicKey;

    public RsaKeyPair(RsaPrivateKey privateKey, RsaPublicKey publicKey) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    public RsaPrivateKey getPrivateKey() {
        return privateKey;
    }

    public RsaPublicKey getPublicKey() {
        return publicKey;
    }
}
