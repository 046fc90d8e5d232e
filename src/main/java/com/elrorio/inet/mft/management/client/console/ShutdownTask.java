package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.event.EventContext;

/** The shutdown hook of the console client: disposes the application. */
final class ShutdownTask implements Runnable {

    private final EventContext context;

    ShutdownTask(EventContext context) {
        this.context = context;
    }

    public void run() {
        new ApplicationDisposedEvent(context).fire();
    }
}
