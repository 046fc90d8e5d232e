/*
 * Carries an optional non-negative long through the handlers bound to its context. dispatch walks
 * the handlers, and a handler calling setLimit stores the value and marks the event handled.
 * Callers then read getTimeout, which falls back to their default when no handler set a value.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class LimitEvent extends AbstractEvent {

    private Long limit;
    private static final String message = decodeString(toXorChars(""));

    public LimitEvent(EventContext context) {
        super(context);
    }

    /**
     * Returns the stored value if a handler set one, else defaultLimit; for example, setLimit(30)
     * followed by getTimeout(60) gives 30.
     */
    public long getTimeout(long defaultLimit) {
        return limit != null ? limit.longValue() : defaultLimit;
    }

    public void setLimit(long limit) {
        Assert.greaterOrEqual(limit, 0L, message);
        this.limit = new Long(limit);
        setHandled();
    }

    public LimitEvent dispatch() {
        iterateHandlers();
        return this;
    }

    /**
     * Casts each bound handler, so a handler bound for this event that is not a LimitEventHandler
     * fails with ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((LimitEventHandler) eventHandler).handle(this);
    }

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) chars[0] = (char) (chars[0]^0x7C);

        return chars;
    }

    private static String decodeString(char[] strings) {
        for (int i = 0, j = strings.length; i < j; i++)
            strings[i]^=(char) (i%5 == 3 ? 0x54 : i%5 == 2 ? 0x18 : i%5 == 4 ? 0x7C : i%5 == 1 ? 0x5B : 0x6F);
        return new String(strings).intern();
    }
}
