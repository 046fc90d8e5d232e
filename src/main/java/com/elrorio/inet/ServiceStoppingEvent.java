package com.elrorio.inet;

import com.elrorio.util.event.EventContext;

/**
 * The {@link ContextStopEvent} under the name the HTTP service fires it: its service is stopping.
 */
public class ServiceStoppingEvent extends ContextStopEvent {

    public ServiceStoppingEvent(EventContext context) {
        super(context);
    }
}
