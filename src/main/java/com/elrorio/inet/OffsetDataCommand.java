/*
 * Carries a block of bytes tied to an offset, which is handed to ByteCommandBase. The constructor
 * requires non-null data and keeps the array as given; getParametersString shows the message id,
 * the data length and a hex dump of the bytes, and accept passes the message to a DataVisitor.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class OffsetDataCommand extends ByteCommandBase {

    public OffsetDataCommand(Session session, long offset, byte[] data) {
        // The offset is stored by the superclass; this class only keeps the data array.
        super(session, offset);
        // Assert.notNull runs after the superclass constructor, and the array is not copied, so
        // later changes by the caller show through getData.
        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // The full length is printed, while the hex dump starts at index 0 and covers only
        // displayLength(data.length) bytes, so a long array can be shown in part.
        return strings[2] + id + strings[3] + data.length + strings[4] +
                HexFormat.formatData(data, 0, displayLength(data.length)) + strings[1];
    }

    /**
     * The handler must be a DataVisitor, otherwise the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((DataVisitor) eventHandler).onOffsetData(this);
    }

    private final byte[] data;
    private static final String[] strings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };

    /**
     * Works on a fresh char array; one-character input is XORed with the index-4 key of xorDecode.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x12;
        }
        return chars;
    }

    /**
     * Each char is XORed with the key chosen by i % 5, and the result is interned.
     */
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
