/*
 * A console event asking for statistics about one target. accept passes it to a StatisticsHandler,
 * and ConsoleEventHandler runs a StatisticsTask for getTarget and formats the result. The
 * parameters string is a fixed prefix followed by the target.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.PendingMessage;
import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StatisticsEvent extends PendingMessage {

    private final String target;

    private static final String[] strings = {
        decode(decodeChars("")), decode(decodeChars(""))
    };

    public StatisticsEvent(Session session, String target) {
        super(session);
        // The target is checked by Assert.isValidString before it is stored, so the handler always
        // receives a target that passed that check.
        Assert.isValidString(target);
        this.target = target;
    }

    public String getTarget() {
        return target;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // The fixed strings[1] prefix followed directly by the target text.
        return strings[1] + target;
    }

    /**
     * The cast assumes a StatisticsHandler; any other handler type throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((StatisticsHandler) handler).handle(this);
    }

    /**
     * Only one-character inputs get an extra XOR; all others pass through unchanged.
     */
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 52;
        }
        return chars;
    }

    // XORs each character with a key that cycles over five values
    private static String decode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
