package com.elrorio.inet.mft.monitor;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when one of its directory monitors has been deleted.
 */
public class DirectoryMonitorDeletedEvent extends AbstractDomainEvent {

    private final String monitorName;

    public DirectoryMonitorDeletedEvent(EventContext domain, String monitorName) {
        super(domain);
        Assert.notNull(monitorName);
        this.monitorName = monitorName;
    }

    public String getMonitorName() {
        return monitorName;
    }

    public DirectoryMonitorDeletedEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((MonitorEventListener) handler).handle(this);
    }
}
