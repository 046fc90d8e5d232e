package com.elrorio.inet.mft.subsystems.authentication.keystore;

import java.security.PrivateKey;

public class Pkcs8FileFormat implements PrivateKeyFileFormat {

    public static boolean enabled;
    public byte[] format(PrivateKey key) {
        return key.getEncoded();

    }
}
