package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when one of its reports has been computed.
 */
public class ReportCompletedEvent extends AbstractDomainEvent {

    private final Report report;

    public ReportCompletedEvent(EventContext domain, Report report) {
        super(domain);
        Assert.notNull(report);
        this.report = report;
    }

    public Report getReport() {
        return report;
    }

    public ReportCompletedEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ReportEventSource) handler).handle(this);
    }
}
