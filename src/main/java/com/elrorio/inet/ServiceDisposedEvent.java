package com.elrorio.inet;

import com.elrorio.util.event.EventContext;

public class ServiceDisposedEvent {
    private EventContext eventContext;

    public ServiceDisposedEvent(EventContext eventContext) {
        this.eventContext = eventContext;
    }

    public void dispatch() {
    }
}
