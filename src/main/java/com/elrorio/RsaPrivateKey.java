package com.elrorio;

/**
 * The private half of an RSA key pair: decryption exponent and modulus.
 */
public class RsaPrivateKey extends RsaKey {

    public RsaPrivateKey(String value) {
        super(value);
    }
}
