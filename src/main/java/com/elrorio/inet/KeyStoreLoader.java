package com.elrorio.inet;

import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.PublicKeyMap;

public class KeyStoreLoader {
    private Object trustStore;
    private Object value;

    public KeyStoreLoader(Object value) {
        this.value = value;
    }

    public void setKeys(CertificateMap certificateMap, PublicKeyMap publicKeyMap) {
    }

    public Object getTrustStore() {
        return trustStore;
    }

    public Object load() {
        return null;
    }
}
