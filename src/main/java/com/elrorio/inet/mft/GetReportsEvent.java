package com.elrorio.inet.mft;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the reporting service of a domain for its reports.
 */
public class GetReportsEvent extends AbstractEvent {


    public GetReportsEvent(EventContext context) {
        super(context);
    }

    private Report[] reports = new Report[0];

    public Report[] getReports() {
        return reports;
    }

    public void setReports(Report[] reports) {
        this.reports = reports;
        setHandled();
    }

    public GetReportsEvent dispatch() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((AuditFlags) handler).handle(this);
    }
}
