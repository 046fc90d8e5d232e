package com.elrorio.inet.io;

import java.io.InputStream;

public class StreamReader {
    public static void readFully(byte[] bytes, InputStream inputStream) {
    }
}
