package com.elrorio.util.event;

/**
 * An event posted with {@link EventContext#post(Event)}: it reaches every handler attached
 * to its type in the context and in the contexts enclosing it.
 *
 * @param <H> the handler type the event is delivered to
 */
public interface Event<H extends Event.EventHandler> {

    /** The handlers of an {@link Event}. */
    interface EventHandler {
    }

    /**
     * Delivers this event to a handler.
     *
     * @param handler the handler
     * @param context the context the handler is attached to
     */
    void accept(H handler, EventContext context);
}
