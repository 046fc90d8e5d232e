package com.elrorio.util.gui.containers;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Tells the handlers of a context (the status bar) a text to show.
 */
public class StatusEvent extends AbstractEvent {

    private final String message;
    private final int type;

    public StatusEvent(EventContext context, String message) {
        this(context, message, 0);
    }

    /**
     * @param type the kind of text, which the status bar may show in its own place
     */
    public StatusEvent(EventContext context, String message, int type) {
        super(context);
        this.message = message;
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public int getType() {
        return type;
    }

    public void fire() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /** Handles {@link StatusEvent}s. */
    public interface Handler extends EventHandler {
        void handle(StatusEvent event);
    }
}
