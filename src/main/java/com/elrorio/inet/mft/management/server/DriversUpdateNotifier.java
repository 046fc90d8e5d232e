package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised when the management client has changed the database drivers.
 */
public class DriversUpdateNotifier extends AbstractEvent {

    private final String[] drivers;

    public DriversUpdateNotifier(EventContext context, String[] drivers) {
        super(context);
        this.drivers = drivers;
    }

    public String[] getDrivers() {
        return drivers;
    }

    public DriversUpdateNotifier fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(DriversUpdateNotifier event);
    }
}
