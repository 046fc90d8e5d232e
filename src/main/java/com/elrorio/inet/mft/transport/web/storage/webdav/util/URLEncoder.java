package com.elrorio.inet.mft.transport.web.storage.webdav.util;

import java.nio.charset.StandardCharsets;
import java.util.BitSet;

/**
 * Percent-encodes the parts of a path in UTF-8, leaving letters, digits, a few marks and the
 * characters added as safe as they are.
 */
public class URLEncoder {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private final BitSet safeCharacters = new BitSet(128);

    public URLEncoder() {
        for (char c = 'a'; c <= 'z'; c++) {
            addSafeCharacter(c);
        }
        for (char c = 'A'; c <= 'Z'; c++) {
            addSafeCharacter(c);
        }
        for (char c = '0'; c <= '9'; c++) {
            addSafeCharacter(c);
        }
        for (char c : "-_.!~*'()".toCharArray()) {
            addSafeCharacter(c);
        }
    }

    public void addSafeCharacter(char c) {
        safeCharacters.set(c);
    }

    public String encode(String path) {
        StringBuilder result = new StringBuilder();
        for (byte b : path.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c < 128 && safeCharacters.get(c)) {
                result.append((char) c);
            } else {
                result.append('%').append(HEX[c >> 4]).append(HEX[c & 0xf]);
            }
        }
        return result.toString();
    }
}
