package com.elrorio.inet.security;

import java.io.File;
import java.security.KeyPair;

/**
 * How to sign in to an SSH server: the user, and a password, a private key file (with its passphrase) or a key pair.
 */
public class KeyParameters {
    private final String user;
    private final String password;
    private final File privateKey;
    private final String passphrase;
    private final KeyPair keyPair;

    public KeyParameters(String user, String password, File privateKey, String passphrase, KeyPair keyPair) {
        this.user = user;
        this.password = password;
        this.privateKey = privateKey;
        this.passphrase = passphrase;
        this.keyPair = keyPair;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public File getPrivateKey() {
        return privateKey;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }
}
