package com.elrorio.inet;

import java.security.KeyPair;

public class HostKey {
    private KeyPair keyPair;

    public HostKey(KeyPair keyPair) {
        this.keyPair = keyPair;
    }
}
