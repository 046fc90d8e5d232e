/*
 * Carries a raw byte payload whose first byte is a numeric code and whose remaining bytes are
 * data. getCode reads that first byte as an unsigned value, getName prints it in decimal, and
 * getParametersString shows the message id and a hex dump of the bytes after the code.
 */
package com.elrorio.inet;

import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class CodedDataCommand extends PendingMessage {

    public CodedDataCommand(Session session, byte[] payload) {
        super(session);
        // The array is stored as given, without a null check or copy, so later changes to it show
        // through getPayload.
        this.payload = payload;
    }

    public int getCode() {
        // Masking with 0xff gives 0..255, e.g. a first byte of (byte) 0xC8, which is -56, becomes
        // 200; an empty payload throws ArrayIndexOutOfBoundsException.
        return payload[0] & 0xff;
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public String getName() {
        return Integer.toString(getCode());
    }

    @Override
    public String getParametersString() {
        // The hex dump starts at index 1 to skip the code byte, and its length is capped by
        // displayLength; a payload holding only the code byte adds an empty string.
        return strings[1] + id + strings[0] +
                (payload.length > 1 ? HexFormat.formatData(payload, 1, displayLength(payload.length - 1)) : "");
    }

    /**
     * The handler must be a CodedVisitor, otherwise the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((CodedVisitor) eventHandler).onCodedData(this);
    }

    private final byte[] payload;
    private static final String[] strings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };

    /**
     * A fresh char array; a single character is XORed with the key that xorDecode uses for index
     * 4.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xa;
        }
        return chars;
    }

    /**
     * XORs each char with the key picked by i % 5 and interns the resulting string.
     */
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
