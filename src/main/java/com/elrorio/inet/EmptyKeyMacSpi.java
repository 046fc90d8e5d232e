package com.elrorio.inet;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;

/**
 * The MAC of no length that {@link EmptyKeyMac} computes: it takes any key and yields no bytes.
 */
public class EmptyKeyMacSpi extends MacSpi {
    private static final byte[] EMPTY = new byte[0];

    @Override
    protected int engineGetMacLength() {
        return 0;
    }

    @Override
    protected void engineInit(Key key, AlgorithmParameterSpec params) {
    }

    @Override
    protected void engineUpdate(byte input) {
    }

    @Override
    protected void engineUpdate(byte[] input, int offset, int len) {
    }

    @Override
    protected byte[] engineDoFinal() {
        return EMPTY;
    }

    @Override
    protected void engineReset() {
    }
}
