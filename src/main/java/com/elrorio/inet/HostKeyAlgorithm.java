package com.elrorio.inet;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * A public key algorithm of the SSH transport (host keys, public-key sign-in): the key blob codec,
 * signatures, and key pair generation.
 */
public abstract class HostKeyAlgorithm {
    private final String name;

    public HostKeyAlgorithm(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract PublicKey decodePublicKey(byte[] data) throws KeyCodecException;

    public abstract byte[] encodePublicKey(PublicKey publicKey) throws KeyCodecException;

    public abstract byte[] unwrapPayload(byte[] data) throws KeyCodecException;

    public abstract byte[] sign(byte[] content, PrivateKey key) throws KeyCodecException;

    public abstract void verify(byte[] signature, byte[] content, PublicKey key) throws KeyCodecException;

    public abstract KeyPair generateKeyPair2() throws KeyCodecException;
}
