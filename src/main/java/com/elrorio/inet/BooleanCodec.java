package com.elrorio.inet;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;

public class BooleanCodec {
    private int value;

    public BooleanCodec(int value) {
        this.value = value;
    }

    public static void write(int value, Object value2) {
    }

    public static void writeInt(int value, OutputStream outputStream) {
    }

    public static int read(Object value) {
        return 0;
    }

    public static void readHeader(ByteArrayInputStream byteArrayInputStream) {
    }

    public static void writeByte(int value, Object value2) {
    }
}
