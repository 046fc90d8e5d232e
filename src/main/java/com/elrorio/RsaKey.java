package com.elrorio;

import java.math.BigInteger;

/**
 * An RSA key held as text: its exponent and its modulus, two decimal numbers
 * written one after the other with a separator that is not a digit.
 */
public abstract class RsaKey {

    private final String value;
    private final BigInteger exponent;
    private final BigInteger modulus;

    protected RsaKey(String value) {
        this.value = value;
        String[] parts = value.trim().split("\\D+");
        if (parts.length != 2) {
            throw new IllegalArgumentException(value);
        }
        this.exponent = new BigInteger(parts[0]);
        this.modulus = new BigInteger(parts[1]);
    }

    public String getValue() {
        return value;
    }

    public BigInteger getExponent() {
        return exponent;
    }

    public BigInteger getModulus() {
        return modulus;
    }
}
