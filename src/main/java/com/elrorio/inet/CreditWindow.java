/*
 * Tracks how much flow-control credit is left on a Channel and tops it up with a
 * ChannelWindowAdjust request once it drops to the low mark. consume and getCredit synchronize on
 * the instance, so the read, the subtraction and the refill of credit happen as one step.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;

public class CreditWindow {
    private static final long LOW_WATER = 32368L;
    private static final long HIGH_WATER = 323680L;
    private final Channel transport;
    /**
     * Remaining credit. It goes negative when a consume asks for more than is left, and refill
     * then requests the whole gap.
     */
    private long credit;

    public CreditWindow(Channel transport, long initialCredit) {
        Assert.notNull(transport);
        this.transport = transport;
        Assert.greater(initialCredit, 0L, strings[1]);
        credit = initialCredit;
    }

    public synchronized long getCredit() {
        return credit;
    }

    public synchronized void consume(long count) {
        Assert.greaterOrEqual(count, 0L, strings[0]);
        credit -= count;
        refill();
    }

    /**
     * Runs only from consume, under its lock. At or below 32368 it requests HIGH_WATER minus
     * credit. For example, a credit of 30000 asks for 293680 and sets credit to 323680.
     */
    private void refill() {
        if (credit > 32368L) {
            return;
        }
        long add = HIGH_WATER - credit;
        try {
            transport.sendRequest(new ChannelWindowAdjust(transport.getForeignId(), add));
            credit = HIGH_WATER;
        } catch (IOException e) {
            // If the send fails, credit keeps its lowered value, so the next consume tries the
            // refill again.
            e.printStackTrace();
        }
    }

    private static final String strings[];

    static {
        strings = (new String[]{
                decodeString(toKeyChars("")), decodeString(toKeyChars(""))
        });
    }

    private static char[] toKeyChars(String pid) {
        final char[] chars = pid.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 83;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(final char[] s) {
        for (int i = 0, l = s.length; i < l; i++) {
            s[i] ^= getCipherChar(i);
        }
        return new String(s).intern();
    }

    private static int getCipherChar(int index) {
        switch (index % 5) {
            case 0:
                return 'E';
            case 1:
                return 'u';
            case 2:
                return '\025';
            case 3:
                return ' ';
            default:
                return 'S';
        }
    }
}
