package com.elrorio.inet;

public class SignedDataRequest2 {
    private Object blob;

    public Object getBlob() {
        return blob;
    }
}
