/*
 * An event carrying a text and optional lower and upper bounds, all checked at construction. The
 * text must pass Assert.isValidString, a given min must lie between 0 and max, and a given max
 * must be at least 0. getParametersString renders all three values, and accept hands the event to
 * a RangeEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class RangeEvent extends PendingMessage {
    private final String text;
    private final Long min;
    private final Long max;

    public RangeEvent(Session session, String text, Long min, Long max) {
        super(session);

        Assert.isValidString(text);

        this.text = text;

        // Either bound may be null. For example, min 5 with max 10 passes, while min 12 with max
        // 10 fails.
        if (min != null) {
            Assert.inRangeInclusive(min, 0l, max, labels[0]);
        }

        if (max != null) {
            Assert.greaterOrEqual(max, 0l, labels[0]);
        }

        // The bounds are kept as boxed Longs, so callers of getMin and getMax can tell null apart
        // from 0.
        this.min = min;
        this.max = max;
    }

    public String getText() {
        return text;
    }

    public Long getMin() {
        return min;
    }

    public Long getMax() {
        return max;
    }

    @Override
    public String getName() {
        return labels[1];
    }

    @Override
    public String getParametersString() {
        // String concatenation prints a null bound as "null".
        return labels[4] + text + labels[3] + min + labels[2] + max;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((RangeEventHandler) handler).handle(this);
    }

    private static char[] toKeyChars(String chars) {
        char[] keyChars = chars.toCharArray();

        if (keyChars.length == 1) {
            keyChars[0] ^= 41;
        }

        return keyChars;
    }

    /**
     * Each char is XORed in place with one of five constants picked by its index modulo 5.
     */
    private static String unscramble(char[] mask) {
        int i = 0;

        for(int n = mask.length; i < n; i++) {
            switch(i % 5) {
                case 0:
                    mask[i] ^= 33;
                    break;
                case 1:
                    mask[i] ^= 20;
                    break;
                case 2:
                    mask[i] ^= 119;
                    break;
                case 3:
                    mask[i] ^= 33;
                    break;
                default:
                    mask[i] ^= 41;
            }
        }

        return (new String(mask)).intern();
    }

    private static final String[] labels = new String[] { unscramble(toKeyChars("")), unscramble(toKeyChars("")), unscramble(toKeyChars("")), unscramble(toKeyChars("")), unscramble(toKeyChars("")) };
}
