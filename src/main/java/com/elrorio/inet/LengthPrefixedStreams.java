package com.elrorio.inet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

public class LengthPrefixedStreams {
    public static void write(byte[] bytes, ByteArrayOutputStream byteArrayOutputStream) {
    }

    public static void writeBigIntegerBytes(byte[] bytes, ByteArrayOutputStream byteArrayOutputStream) {
    }

    public static void writeBytes(byte[] bytes, ByteArrayOutputStream byteArrayOutputStream) {
    }

    public static Object readBytes(ByteArrayInputStream byteArrayInputStream) {
        return null;
    }

    public static BigInteger readBigInteger(Object value) {
        return null;
    }

    public static void writeBigInteger(BigInteger bigInteger, Object value) {
    }
}
