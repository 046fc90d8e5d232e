package com.elrorio.inet.security;

import java.io.File;

/**
 * How to sign in to an SSH server: the user, and a password or a private key file (with its passphrase).
 */
public class KeyParameters {
    private final String user;
    private final String password;
    private final File privateKey;
    private final String passphrase;

    public KeyParameters(String user, String password, File privateKey, String passphrase) {
        this.user = user;
        this.password = password;
        this.privateKey = privateKey;
        this.passphrase = passphrase;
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
}
