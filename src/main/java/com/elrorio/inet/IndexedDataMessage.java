/*
 * Pending message holding an int index and two byte payloads, each of which can be read back as
 * text through the charset name in strings[0]. The String constructor encodes both texts and
 * delegates to the byte constructor, which rejects null arrays. getParametersString decodes both
 * payloads again for display, and accept routes the message to an IndexedEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class IndexedDataMessage extends PendingMessage {
    /**
     * The constructors accept any int as index; nothing in this class checks it against these
     * values.
     */
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;
    public static final int CODE_12 = 12;
    public static final int CODE_13 = 13;
    public static final int CODE_14 = 14;
    public static final int CODE_15 = 15;
    private final int index;
    private final byte[] firstData;
    private final byte[] secondData;

    /**
     * Both arrays are kept by reference, so the getters return the same arrays the caller passed
     * in, and the index is stored without a range check.
     */
    public IndexedDataMessage(Session session, int index, byte[] data, byte[] secondData) {
        super(session);
        this.index = index;
        Assert.notNull(data);
        this.firstData = data;
        Assert.notNull(secondData);
        this.secondData = secondData;
    }

    /**
     * Both texts are encoded with the same charset name that getFirstText and getSecondText later
     * decode with.
     */
    public IndexedDataMessage(Session session, int index, String firstText, String secondText) {
        this(session, index, StringTools.encode(firstText, strings[0]), StringTools.encode(secondText, strings[0]));
    }

    public int getIndex() {
        return this.index;
    }

    public byte[] getFirstData() {
        return this.firstData;
    }

    public String getFirstText() {
        return StringTools.decode(this.firstData, strings[0]);
    }

    public byte[] getSecondData() {
        return this.secondData;
    }

    public String getSecondText() {
        return StringTools.decode(this.secondData, strings[0]);
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // Decodes both payloads on every call; the output is the id, the index, the first text and
        // the second text, each after its label from strings.
        return strings[3] + this.id + strings[4] + this.index + strings[2] + this.getFirstText() + strings[5] + this.getSecondText();

    }

    /**
     * Handlers passed here must be IndexedEventHandler instances, otherwise the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((IndexedEventHandler) handler).handle(this);
    }
    /**
     * Single-character inputs get an extra XOR with 4 before the cycle in decodeString.
     */
    private static char[] decodeChars(String inputString) {
        char[] chars = inputString.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 4);
        }

        return chars;
    }
    // Reverses the XOR masking of the string constants.
    private static String decodeString(char[] chars) {
        // Works in place on the given array with a key that repeats every five positions, then
        // interns the result so equal constants share one instance.
        int length = chars.length;
        char[] result = chars;

        for (int i = 0; length > i; ++i) {
            int key;
            char[] container = result;
            int index = i;
            char currentChar = container[index];
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 4;
            }

            container[index] = (char) (currentChar ^ key);
        }

        return (new String(result)).intern();
    }

    private static final String[] strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

}
