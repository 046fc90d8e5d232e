package com.elrorio.inet;

import java.math.BigInteger;

import java.io.ByteArrayInputStream;

public class DerReader {
    private ByteArrayInputStream byteArrayInputStream;

    public DerReader(ByteArrayInputStream byteArrayInputStream) {
        this.byteArrayInputStream = byteArrayInputStream;
    }

    public String readString() {
        return null;
    }

    public BigInteger readBigInteger() {
        return null;
    }
}
