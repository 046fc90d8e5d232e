package com.elrorio.inet;

public class RsaKey {
    public Object deriveIv(int value) {
        return null;
    }

    public Object deriveKey(String text, int value) {
        return null;
    }
}
