package com.elrorio.util;

import java.util.Base64;

/** Base64 (RFC 4648, on one line) of binary data. */
public final class Base64Format {

    private Base64Format() {
    }

    public static String formatData(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /** Parses Base64, ignoring line breaks and other whitespace. */
    public static byte[] parseData(String text) {
        return Base64.getMimeDecoder().decode(text);
    }
}
