/*
 * Carries text as bytes together with the numeric id held by ByteCommandBase. The text constructor
 * draws an id from nextId(session) and encodes with the strings[2] charset. getText decodes the
 * bytes with that same charset on every call. getParametersString shows the id and the decoded
 * text, and accept sends the event to a TextEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class TextEvent extends ByteCommandBase {
    private final byte[] data;

    private static final String[] strings = {
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
    };

    /**
     * data must be non-null and is kept by reference, so changes made by the caller show through
     * getData and getText.
     */
    public TextEvent(Session session, long id, byte[] data) {
        super(session, id);
        Assert.notNull(data);

        this.data = data;
    }

    public TextEvent(Session session, String text) {
        // nextId(session) runs before the delegated constructor, and the text is encoded with the
        // same charset getText decodes with.
        this(session, nextId(session), StringTools.encode(text, strings[2]));
    }

    public byte[] getData() {
        return data;
    }

    public String getText() {
        return StringTools.decode(data, strings[2]);
    }

    @Override
    public String getName() {
        return strings[3];
    }

    @Override
    public String getParametersString() {
        // Layout is strings[0], the id, strings[1], then the text decoded again from data.
        return strings[0] + id + strings[1] + getText();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((TextEventHandler) handler).handle(this);
    }

    /**
     * A one-char input is XORed with 0x61 first; other lengths are returned unchanged.
     */
    private static char[] prepareChars(final String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x61);
        }
        return chars;
    }

    /**
     * XORs each char in place with 126, 27, 92, 55 or 97 chosen by index mod 5, then interns the
     * result.
     */
    private static String decodeString(final char[] chars) {
        char[] d = chars;
        for (int i = 0, x, l = d.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    x = 126;
                    break;
                case 1:
                    x = 27;
                    break;
                case 2:
                    x = 92;
                    break;
                case 3:
                    x = 55;
                    break;
                default:
                    x = 97;
                    break;
            }
            d[i] = (char) (d[i] ^ x);
        }
        return new String(d).intern();
    }
}
