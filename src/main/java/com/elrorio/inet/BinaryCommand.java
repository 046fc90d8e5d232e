/*
 * A pending message that holds a byte payload and a binary flag for a session, and renders it as
 * text, a name and a parameter summary. getText decodes the payload through StringTools with an
 * entry of the static string table, and getParametersString joins the session, that text and the
 * flag with table entries between them.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public abstract class BinaryCommand extends PendingMessage {
    /**
     * The caller's array is stored as given, not copied, so later changes to it show through
     * getData and getText.
     */
    private final byte[] data;
    private final boolean binary;
    /**
     * Filled once during class initialisation by passing each literal through toXorChars and then
     * xorDecode, and shared by every instance.
     */
    private static final String[] strings = new String[]{
        xorDecode(toXorChars("")), 
        xorDecode(toXorChars("")), 
        xorDecode(toXorChars("")), 
        xorDecode(toXorChars("")), 
        xorDecode(toXorChars(""))};

    protected BinaryCommand(Session session, byte[] data, boolean binary) {
        super(session);
        Assert.notNull(data);
        this.data = data;
        this.binary = binary;
    }

    public byte[] getData() {
        return data;
    }
    public String getText() {
        // The payload is decoded again on every call rather than cached.
        return StringTools.decode(data, strings[0]);
    }

    public boolean isBinary() {
        return binary;
    }

    @Override
    public String getName() {
        return strings[4];
    }

    @Override
    public String getParametersString() {
        // The session is turned into text by string concatenation, the payload is decoded again
        // through getText, and the flag prints as true or false.
        return strings[3]
            + session + strings[1]
            + getText() + strings[2] + binary;
    }

    /**
     * Only a one-character input is changed, by XOR with 'P', before xorDecode XORs it again;
     * other inputs pass through unchanged.
     */
    private static char[] toXorChars(String rain) {
        final char[] rainc = rain.toCharArray();
        if (rainc.length == 1) {
            rainc[0] = (char) (rainc[0] ^ 'P');
        }
        return rainc;
    }

    /**
     * Each char is XORed in place with a key picked by its position modulo 5, so positions 0, 5
     * and 10 share one key.
     */
    private static String xorDecode(char[] rainc) {
        for (int i = 0, ux = rainc.length ;ux > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 80;
                    break;
            }
            rainc[i] = (char) (rainc[i] ^ key);
        }
        return new String(rainc).intern();
    }
}
