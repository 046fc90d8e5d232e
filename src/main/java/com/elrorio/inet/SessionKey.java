package com.elrorio.inet;

public class SessionKey {
    private Object key;

    public Object getKey() {
        return key;
    }
}
