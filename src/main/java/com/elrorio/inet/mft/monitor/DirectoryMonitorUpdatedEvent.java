package com.elrorio.inet.mft.monitor;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when one of its directory monitors has been stored.
 */
public class DirectoryMonitorUpdatedEvent extends AbstractDomainEvent {

    private final String monitorName;

    public DirectoryMonitorUpdatedEvent(EventContext domain, String monitorName) {
        super(domain);
        Assert.notNull(monitorName);
        this.monitorName = monitorName;
    }

    public String getMonitorName() {
        return monitorName;
    }

    public DirectoryMonitorUpdatedEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DirectoryMonitorListener) handler).handle(this);
    }
}
