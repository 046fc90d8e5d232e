package com.elrorio.inet;

public abstract class KeyPairCodec {
    public static int counter;
    private String algorithm;

    protected String getAlgorithm() {
        return algorithm;
    }

    protected KeyPairSpec convertKey(CryptoKey cryptoKey) {
        return null;
    }
}
