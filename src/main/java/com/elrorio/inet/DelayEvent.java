package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Event carrying a non-negative timeout.
 */
public final class DelayEvent extends PendingMessage {

    private final long timeout;
    private static final String[] labels = {
            decryptString(stringToChars("")),
            decryptString(stringToChars("")),
            decryptString(stringToChars(""))
    };

    public DelayEvent(Session session, long timeout) {
        super(session);

        Assert.greaterOrEqual(timeout, 0L, labels[0]);
        this.timeout = timeout;
    }

    /**
     * Returns event timeout.
     *
     * @return event timeout
     */
    public long getTimeout() {
        return timeout;
    }

    /**
     * Returns name of the event.
     *
     * @return name of the event
     */
    @Override
    public String getName() {
        return labels[2];
    }

    /**
     * Returns string representation of this event parameters.
     *
     * @return string representation of this <code>Event</code> object.
     * @see #toString
     */
    @Override
    public String getParametersString() {
        return labels[1] + timeout;
    }

    /**
     * Used for Event dispatching.
     *
     * @param handler message handler
     * @see com.elrorio.util.event.EventHandler
     */
    @Override
    protected void accept(EventHandler handler) {
        ((FileComparator) handler).onDelay(this);
    }

    private static char[] stringToChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= 45;
        return chars;
    }

    private static String decryptString(char[] str) {
        char[] chars = str;
        char[] decrypted = chars;
        for (int i = 0; i < decrypted.length; i++) {
            switch (i % 5) {
                case 0:
                    decrypted[i] ^= 0x44;
                    break;
                case 1:
                    decrypted[i] ^= 0x68;
                    break;
                case 2:
                    decrypted[i] ^= 0x67;
                    break;
                case 3:
                    decrypted[i] ^= 0x29;
                    break;
                default:
                    decrypted[i] ^= 0x2d;
                    break;
            }
        }
        return new String(decrypted).intern();
    }
}
