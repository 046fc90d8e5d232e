/*
 * Holds a manager message whose type code had no registered assembler, together with its raw body
 * bytes. MessageChannel creates it from the bytes that follow the type and id. Its name is the
 * numeric type code, and its parameters string shows the id and at most the first 64 body bytes in
 * hex. accept passes it to a ManagerMsgUnknown.Handler.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class ManagerMsgUnknown extends ManagerMsg {

    /**
     * Copies len bytes starting at off into a new array, so the channel reusing buf later does not
     * change data. A negative len throws NegativeArraySizeException, and off + len past the end of
     * buf makes arraycopy throw.
     */
    public ManagerMsgUnknown(Session session, long id, int type, byte buf[], int off, int len) {
        super(session, id);
        this.type = type;
        data = new byte[len];
        System.arraycopy(buf, off, data, 0, data.length);
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the internal array itself, so a caller who changes it changes this message.
     */
    public byte[] getData() {
        return data;
    }

    public String getName() {
        return Integer.toString(type);
    }

    public String getParametersString() {
        // Only the shown part is formatted: a 100-byte body prints bytes 0–63, and a 10-byte body
        // prints all 10.
        return strings[0] + id + strings[1] + HexFormat.formatData(data, 0, adjustSize(data.length));
    }

    /**
     * Throws ClassCastException if h is not a ManagerMsgUnknown.Handler.
     */
    protected void accept(EventHandler h) {
        ((Handler) h).handle(this);
    }

    private final int type;
    private final byte data[];

    /** The most bytes of an unknown message shown in the log. */
    private static final int MAX_SHOWN = 64;

    private static int adjustSize(int size) {
        return Math.min(size, MAX_SHOWN);
    }
    private static final String strings[] = {
        decode(xorChars("")), decode(xorChars(""))
    };

    // Strings shorter than two chars get an extra XOR on the first char.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-char array gets this extra XOR before decode.
            chars[0] ^= 0x42;
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value repeating key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 117; break;
                case 1: key = 26; break;
                case 2: key = 54; break;
                case 3: key = 38; break;
                default: key = 66; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(ManagerMsgUnknown message);
    }
}
