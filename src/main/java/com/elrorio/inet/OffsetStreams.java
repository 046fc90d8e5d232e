package com.elrorio.inet;

import java.io.InputStream;
import java.io.OutputStream;

public class OffsetStreams {
    public static long readLong(InputStream inputStream) {
        return 0;
    }

    public static void writeLong(long value, OutputStream outputStream) {
    }
}
