package com.elrorio.util.gui.tools;

import com.elrorio.util.event.AbstractRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Asks the handlers of a context for a new identifier, unique in the application.
 * Where no handler answers, the next number of the application's own sequence is taken.
 */
public class GetIdRequest extends AbstractRequest {

    private static final AtomicLong sequence = new AtomicLong();

    private Long id;

    public GetIdRequest(EventContext context) {
        super(context);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
        setHandled();
    }

    public GetIdRequest fire() {
        iterateHandlers();
        if (id == null) {
            id = Long.valueOf(sequence.incrementAndGet());
        }
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        if (!isHandled()) {
            ((Handler) handler).handle(this);
        }
    }

    /** Answers {@link GetIdRequest}s. */
    public interface Handler extends EventHandler {
        void handle(GetIdRequest request);
    }
}
