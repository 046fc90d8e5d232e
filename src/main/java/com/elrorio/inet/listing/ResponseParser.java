/*
 * Base for parsers that send a command over a response channel and read its reply. Subclasses
 * define isValid and parse. checkError rejects error replies, and requireValid refuses to parse
 * before the needed state is set.
 */
package com.elrorio.inet.listing;

import com.elrorio.util.Assert;

public abstract class ResponseParser {

    private static final String stateMessage = xorDecode(toXorChars(""));

    public abstract boolean isValid();

    public abstract void parse(ResponseChannel responseChannel) throws ProtocolException;

    protected void checkError(String response) throws ProtocolException {
        // A reply starting with either error prefix becomes a ProtocolException carrying the whole
        // reply; any other reply returns normally.
        if (response.startsWith("") || response.startsWith("")) {
            throw new ProtocolException(response);
        }
    }

    protected void requireValid() {
        // Fails with the fixed state message when the subclass reports that it is not ready.
        Assert.isValidState(isValid(), stateMessage);
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x12;
        return chars;
    }

    private static String xorDecode(char[] str) {
        for (int i = 0, len = str.length; i < len; i++) {
            str[i] ^= i % 5 == 0 ? 64 : i % 5 == 1 ? 54 : i % 5 == 2 ? 61 : i % 5 == 3 ? 65 : 18;
        }
        return new String(str).intern();
    }

}
