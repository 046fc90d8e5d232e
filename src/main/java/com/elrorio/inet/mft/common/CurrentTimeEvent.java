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

    /** Ticks for the handlers of its own context (the metronome raises it in the application and in each domain). */
    public CurrentTimeEvent fire() {
        iterateOwnHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((CurrentTimeEventHandler) handler).handle(this);
    }
}
