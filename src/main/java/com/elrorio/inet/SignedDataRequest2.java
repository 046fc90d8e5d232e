package com.elrorio.inet;

public class SignedDataRequest2 {
    private byte[] blob;

    public byte[] getBlob() {
        return blob;
    }
    private byte[] signature;

    public void setSignature(byte[] bytes) {
        this.signature = bytes;
    }
}
