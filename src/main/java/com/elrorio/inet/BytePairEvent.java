/*
 * Event carrying a key and a value as raw byte arrays. It is built either from existing bytes with
 * an explicit message number, or from two strings passed through StringTools.encode with
 * strings[0], in which case the number comes from nextId(session). The string getters decode with
 * the same strings[0], so a string round trip uses one setting in both directions. accept
 * dispatches to a BytePairEventListener, and getParametersString renders the id, key and value
 * between fixed labels.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class BytePairEvent extends ByteCommandBase {

    /**
     * Stored as passed in, and getKeyBytes returns this same array, so the caller and the event
     * share it.
     */
    private final byte[] keyBytes;
    private final byte[] valueBytes;

    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    public BytePairEvent(Session session, long messageNo, byte[] keyBytes, byte[] valueBytes) {
        super(session, messageNo);
        // Both arrays must be non-null; the key is checked and stored before the value is checked.
        Assert.notNull(keyBytes);
        this.keyBytes = keyBytes;
        Assert.notNull(valueBytes);
        this.valueBytes = valueBytes;
    }

    public BytePairEvent(Session session, String key, String value) {
        // A single nextId call supplies the one message number for both the encoded key and the
        // encoded value.
        this(session, nextId(session), StringTools.encode(key, strings[0]), StringTools.encode(value, strings[0]));
    }

    public byte[] getKeyBytes() {
        return this.keyBytes;
    }

    public String getKey() {
        // Decodes on every call; no decoded string is kept.
        return StringTools.decode(this.keyBytes, strings[0]);
    }

    public byte[] getValueBytes() {
        return this.valueBytes;
    }

    public String getValue() {
        return StringTools.decode(this.valueBytes, strings[0]);
    }

    @Override
    public String getName() {
        return strings[4];
    }

    @Override
    public String getParametersString() {
        // Uses the labels in the order 3, 1, 2, while strings[4] is the event name; each call
        // decodes both arrays again.
        return strings[3] + id + strings[1] + getKey() + strings[2] + getValue();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((BytePairEventListener) handler).handleRequest(this);
    }

    // Applies the single-character key to one-character strings
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = ((char) (chars[0] ^ 'z'));
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-step key
    private static String decodeString(char[] chars) {
        int end = chars.length;
        char[] array = chars;

        for (int i = 0; i < (end = end); i++) {
            array[i] = ((char) (chars[i] ^ decodeShift(i)));
        }
        return new String(array).intern();
    }

    /**
     * Five-step cycle with this class's own values; index 4, and every fifth index after it, falls
     * through to 122.
     */
    private static int decodeShift(int idx) {
        switch (idx % 5) {
            case 0:
                return 108;
            case 1:
                return 113;
            case 2:
                return 42;
            case 3:
                return 57;
        }
        return 122;
    }

}
