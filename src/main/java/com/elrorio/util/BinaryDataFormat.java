package com.elrorio.util;

/** Formats binary data as text, and parses it back. */
public interface BinaryDataFormat {

    String format(byte[] data);

    byte[] parse(String text);
}
