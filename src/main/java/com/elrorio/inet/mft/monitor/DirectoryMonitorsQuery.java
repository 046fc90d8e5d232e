package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the directory monitor service of a domain for its monitors (none where it has no such
 * service).
 */
public class DirectoryMonitorsQuery extends AbstractEvent {

    private DirectoryMonitor[] monitors = new DirectoryMonitor[0];

    public DirectoryMonitorsQuery(EventContext domain) {
        super(domain);
    }

    public DirectoryMonitor[] getMonitors() {
        return monitors;
    }

    public void setMonitors(DirectoryMonitor[] monitors) {
        this.monitors = monitors;
        setHandled();
    }

    public DirectoryMonitorsQuery execute() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(DirectoryMonitorsQuery query);
    }
}
