package com.elrorio.inet;

import java.security.KeyPair;

/**
 * A host key of the SSH server: once the key exchange chose its algorithm, it is the key pair the
 * server signs the exchange with (see {@link HostKeyPairRequest}).
 */
public class HostKey implements MessageListener {
    private final KeyPair keyPair;

    public HostKey(KeyPair keyPair) {
        this.keyPair = keyPair;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public boolean accept(Session session) {
        session.setAttribute(HostKey.class, this);
        return true;
    }
}
