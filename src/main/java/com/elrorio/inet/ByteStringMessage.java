/*
 * Command carrying a byte payload that can also be read as text, encoded and decoded with the
 * charset name held in strings[0]. The text constructor takes a fresh id from nextId and delegates
 * to the byte constructor, and accept dispatches the command to a ByteEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class ByteStringMessage extends ByteCommandBase {
    private final byte[] data;

    /**
     * The array is stored as given, not copied, so later changes by the caller show through
     * getData and getText.
     */
    public ByteStringMessage(Session session, long commandId, byte[] data) {
        super(session, commandId);
        Assert.notNull(data);
        this.data = data;
    }

    public ByteStringMessage(Session session, String text) {
        this(session, nextId(session), StringTools.encode(text, strings[0]));
    }

    public byte[] getData() {
        return this.data;
    }

    public String getText() {
        return StringTools.decode(this.data, strings[0]);
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // Renders the id and the decoded text after the fixed labels in strings[3] and strings[2];
        // the text is decoded again on each call.
        return strings[3] + id + strings[2] + getText();
    }

    /**
     * Handlers passed here must be ByteEventHandler instances; any other kind fails the cast with
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler source) {
        ((ByteEventHandler) source).handle(this);
    }
    /**
     * A one-character input is XORed with 8 before decodeString applies its five-key cycle; longer
     * inputs are unchanged here.
     */
    private static char[] decodeChars(String inputString) {
        char[] chars = inputString.toCharArray();
        if (chars.length == 1) {
            chars[0]= (char)(chars[0] ^ 8);
        }

        return chars;
    }
    // Reverses the XOR masking of the string constants.
    private static String decodeString(char[] chars) {
        // Works on the given array in place, choosing the key by i % 5, so index 5 reuses the key
        // of index 0.
        int length = chars.length;
        char[] result = chars;

        for(int i = 0; length > i; ++i) {
            int key;
            char[] container = result;
            int index = i;
            char currentChar = container[index];
            switch(i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 8;
            }

            container[index] = (char)(currentChar ^ key);
        }

        return (new String(result)).intern();
    }
    private static final String[] strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };

}
