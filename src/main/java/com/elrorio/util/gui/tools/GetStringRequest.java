package com.elrorio.util.gui.tools;

import com.elrorio.util.event.AbstractRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the handlers of a context for the text of a resource key.
 * A handler answers with {@link #setValue(String)}.
 */
public class GetStringRequest extends AbstractRequest {

    private final String code;
    private String value;

    public GetStringRequest(EventContext context, String code) {
        super(context);
        this.code = code;
    }

    /** @return the resource key asked for */
    public String getCode() {
        return code;
    }

    /** @return the text a handler answered with, or null where none did */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
        setHandled();
    }

    public GetStringRequest fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        if (!isHandled()) {
            ((Handler) handler).handle(this);
        }
    }

    /** Answers {@link GetStringRequest}s. */
    public interface Handler extends EventHandler {
        void handle(GetStringRequest request);
    }
}
