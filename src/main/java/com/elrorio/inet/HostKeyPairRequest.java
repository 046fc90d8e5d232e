package com.elrorio.inet;

import java.security.KeyPair;

import com.elrorio.util.event.HandleException;

/**
 * Finds the host key pair the key exchange of a session chose.
 */
public class HostKeyPairRequest {
    private final Session session;
    private KeyPair keyPair;

    public HostKeyPairRequest(Session session) {
        this.session = session;
    }

    public HostKeyPairRequest execute() {
        HostKey hostKey = (HostKey) session.getAttribute(HostKey.class);
        if (hostKey == null) throw new HandleException(null); // no host key chosen on this session
        keyPair = hostKey.getKeyPair();
        return this;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }
}
