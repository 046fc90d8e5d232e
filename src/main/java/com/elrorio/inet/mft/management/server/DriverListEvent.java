package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the database driver service for the drivers it loaded.
 */
public class DriverListEvent extends AbstractEvent {


    public DriverListEvent(EventContext context) {
        super(context);
    }

    private String[] drivers = new String[0];

    public String[] getDrivers() {
        return drivers;
    }

    public void setDrivers(String[] drivers) {
        this.drivers = drivers;
        setHandled();
    }

    public DriverListEvent execute() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ServiceBinding) handler).handle(this);
    }
}
