package com.elrorio.inet;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Asks the services of a context for a number (a limit or a count a service keeps): the handler
 * bound for it answers with its value; without one the value stays 0.
 */
public class ValueRequest implements Request<ValueRequestHandler> {
    private long value;

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    /** Sets the value as a service that keeps it up to date answers it. */
    public void updateValue(long value) {
        this.value = value;
    }

    public boolean accept(ValueRequestHandler handler, EventContext context) throws Request.RequestException {
        handler.handle(this, context);
        return true;
    }

    public void onNotHandled() {
    }
}
