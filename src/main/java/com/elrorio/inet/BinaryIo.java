package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class BinaryIo {
    public static byte[] readBytes(Object value) {
        return null;
    }

    public static void writeBytes(byte[] bytes, Object value) {
    }

    public static void writeString(Object value, String text, Object value2) {
    }

    public static String readString(Object value, String text) {
        return null;
    }

    public static void storeString(String text, String text2, OutputStream outputStream) {
    }

    public static String restoreString(InputStream inputStream, String text) {
        return null;
    }

    public static void write(byte[] bytes, Object value) {
    }

    public static byte[] read(InputStream inputStream) {
        return null;
    }

    public static void write(String text, String text2, ByteArrayOutputStream byteArrayOutputStream) {
    }

    public static Object readPrefixed(InputStream inputStream) {
        return null;
    }

    public static void writePrefixed(byte[] bytes, OutputStream outputStream) {
    }

    public static byte[] readPacket(InputStream inputStream) {
        return null;
    }
}
