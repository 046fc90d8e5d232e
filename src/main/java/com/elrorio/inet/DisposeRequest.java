package com.elrorio.inet;

import com.elrorio.util.event.EventContext;

public class DisposeRequest {
    private EventContext eventContext;

    public DisposeRequest(EventContext eventContext) {
        this.eventContext = eventContext;
    }

    public void raise() {
    }
}
