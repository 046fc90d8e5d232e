/*
 * Defines a session event with no parameters. Its name is built once at class load, its parameter
 * string is always empty, and accept sends it to a StatusEvent2Handler by casting the handler.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class StatusEvent2 extends PendingMessage {

    private static final String eventName = decodeString(prepareChars(""));

    public StatusEvent2(Session session) {
        super(session);
    }

    @Override
    public String getName() {
        return eventName;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((StatusEvent2Handler) handler).handle(this);
    }

    @Override
    public String getParametersString() {
        return "";
    }

    /**
     * Only a single-char input is XORed with 0x11 before decoding; others pass through.
     */
    private static char[] prepareChars(final String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x11);
        }
        return chars;
    }

    /**
     * Each char is XORed in place with 59, 96, 122, 3 or 17 by index mod 5; index 5 returns to 59.
     * The string is interned.
     */
    private static String decodeString(final char[] chars) {
        char[] d = chars;
        for (int i = 0, x, l = d.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    x = 59;
                    break;
                case 1:
                    x = 96;
                    break;
                case 2:
                    x = 122;
                    break;
                case 3:
                    x = 3;
                    break;
                default:
                    x = 17;
                    break;
            }
            d[i] = (char) (d[i] ^ x);
        }
        return new String(d).intern();
    }
}
