package com.elrorio.inet;

import java.io.InputStream;

public class LengthPrefixedIo {
    public static Object readBytes(InputStream inputStream) {
        return null;
    }

    public static void writeBytes(byte[] bytes, Object value) {
    }

    public static void read(Object value) {
    }

    public static Object readString(InputStream inputStream, String text) {
        return null;
    }

    public static void writeString(String text, String text2, Object value) {
    }

    public static void write(byte[] bytes, Object value) {
    }
}
