package com.elrorio.util.gui.containers;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import javax.swing.SwingUtilities;

/**
 * Tells the handlers of a context (the one that shows errors to the user) about an error.
 */
public class ErrorEvent extends AbstractEvent {

    private final Throwable error;
    private final boolean inEventThread;

    public ErrorEvent(EventContext context, Throwable error) {
        this(context, error, false);
    }

    /**
     * @param inEventThread whether the handlers are called in the Swing event thread
     *                      (where the event is fired from another thread)
     */
    public ErrorEvent(EventContext context, Throwable error, boolean inEventThread) {
        super(context);
        this.error = error;
        this.inEventThread = inEventThread;
    }

    public Throwable getError() {
        return error;
    }

    public void fire() {
        if (inEventThread && !SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    iterateHandlers();
                }
            });
        } else {
            iterateHandlers();
        }
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /** Handles {@link ErrorEvent}s. */
    public interface Handler extends EventHandler {
        void handle(ErrorEvent event);
    }
}
