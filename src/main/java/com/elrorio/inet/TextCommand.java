/*
 * Wraps a non-null text string as a message dispatched to a TextCommandListener. Its name and
 * rendered parameters come from a small table of constants built at class load, alongside the
 * public keyword and separator values.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class TextCommand
    extends PendingMessage {
    public static final String keyword;
    public static final String separator;

    private final String text;

    private static final String[] strings;

    public TextCommand(Session session, String text) {
        super(session);
        Assert.notNull(text);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // The output is strings[1] followed directly by the raw text, with no quoting or escaping.
        return strings[1] + text;
    }

    /**
     * Handlers of any other type fail the cast with ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((TextCommandListener) handler).onTextCommand(this);
    }

    /**
     * Only a one-character input is changed, XORed with 0x79.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if ( chars.length != 1 )
            return chars;
        chars[0] = (char) (chars[0] ^ 0x79);
        return chars;
    }

    /**
     * XORs each char in place with a five-entry key picked by index mod 5, then returns the
     * interned string.
     */
    private static String decode(char[] chars) {
      int length = chars.length;
      for ( int i = 0; length > i; i++ )
        chars[i] = (char) (chars[i] ^ new char[] { 0x72, 0x26, 0x2E, 0x5D, 0x79 }[i % 5]);
      return new String(chars).intern();
    }

    static {
        keyword = decode(toChars(""));
        separator = decode(toChars(""));
        strings = new String[] {
            /* 0 */ decode(toChars("")),
            /* 1 */ decode(toChars("")),
        };
    }
}
