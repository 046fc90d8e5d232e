package com.elrorio.inet.mft.common;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * The application's clock tick (raised every second by the metronome): timed blocks, locks
 * and licence checks look at the time on it.
 */
public class CurrentTimeEvent extends AbstractEvent {

    private final long time;

    public CurrentTimeEvent(EventContext context) {
        super(context);
        time = System.currentTimeMillis();
    }

    public long getTime() {
        return time;
    }

    public CurrentTimeEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((CurrentTimeEventHandler) handler).handle(this);
    }
}
