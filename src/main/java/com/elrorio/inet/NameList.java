package com.elrorio.inet;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class NameList {
    private String[] strings;

    public NameList(String[] strings) {
        this.strings = strings;
    }

    public static Object readList(ByteArrayInputStream byteArrayInputStream) {
        return null;
    }

    public void write(OutputStream outputStream) {
    }

    public static String[] read(InputStream inputStream) {
        return null;
    }

    public static void write(String[] strings, OutputStream outputStream) {
    }

    public static Object encode(String[] strings) {
        return null;
    }

    public static String[] decode(byte[] bytes) {
        return null;
    }

    public static long format(byte[] bytes) {
        return 0;
    }
}
