package com.elrorio.inet.util;

/**
 * A transfer encoding: turns bytes into characters and back.
 */
public interface Codec {

    char[] encode(byte[] data);

    byte[] decode(char[] data);
}
