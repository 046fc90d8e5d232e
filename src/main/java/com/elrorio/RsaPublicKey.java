package com.elrorio;

/**
 * The public half of an RSA key pair: encryption exponent and modulus.
 */
public class RsaPublicKey extends RsaKey {

    public RsaPublicKey(String value) {
        super(value);
    }
}
