package com.elrorio.inet.security;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class BooleanReader {
    public static void readFully(byte[] bytes, int value, int value2, InputStream inputStream) {
    }

    public static Object readBytes(int value, ByteArrayInputStream byteArrayInputStream) {
        return null;
    }

    public static boolean read(InputStream inputStream) {
        return false;
    }

    public static String readLine(InputStream inputStream) {
        return null;
    }

    public static void readFully(byte[] bytes, InputStream inputStream) {
    }
}
