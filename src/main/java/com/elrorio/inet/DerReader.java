package com.elrorio.inet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * Reads the fields of a key blob in the SSH encoding (length-prefixed strings and multiple-precision
 * integers, see {@link BinaryIo}) one after the other.
 */
public class DerReader {
    private final ByteArrayInputStream in;

    public DerReader(ByteArrayInputStream in) {
        this.in = in;
    }

    /** @return the next field as a string (a key type name) */
    public String readString() throws IOException {
        return new String(BinaryIo.readBytes(in), StandardCharsets.US_ASCII);
    }

    /** @return the next field as an integer */
    public BigInteger readBigInteger() throws IOException {
        return BinaryIo.readBigInteger(in);
    }
}
