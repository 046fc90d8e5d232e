package com.elrorio.inet;

import java.io.InputStream;
import java.io.OutputStream;

public class Flags {
    public Object enabled;

    public static Object readFrom(InputStream inputStream, String text) {
        return null;
    }

    public void writeTo(OutputStream outputStream) {
    }
}
