package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;

public final class HexDataRequest extends AbstractTripleEvent {

    private static final String strings = xorDecode(xorChars(""));
    /**
     * The additional data of this event.
     */
    private final byte[] extra;

    /**
     * @param session the session this event relates to.
     * @param token the first data block, passed to the superclass.
     * @param key the second data block, passed to the superclass.
     * @param words the third data block, passed to the superclass.
     * @param extra the additional data.
     * @see #getExtra()
     */
    public HexDataRequest(Session session,
                          byte[] token,
                          byte[] key,
                          byte[] words,
                          byte[] extra) {
        super(session, token, key, words);

        Assert.notNull(extra);
        this.extra = extra;
    }

    /**
     * Returns the additional data of this event.
     * @return the additional data of this event.
     */
    public byte[] getExtra() {
        return extra;
    }

    public String getParametersString() {
        return
                super.getParametersString() +
                strings +
                new HexFormat().format(extra, 0, displayLength(extra.length));
    }

    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length == 1) chars[0] ^= 0x58;

        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, max = chars.length; i < max; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
