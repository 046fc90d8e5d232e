package com.elrorio.inet.mft;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the reporting service of a domain to drop a report.
 */
public class DeleteReportEvent extends AbstractEvent {

    private final String reportName;

    public DeleteReportEvent(EventContext context, String reportName) {
        super(context);
        this.reportName = reportName;
    }

    public String getReportName() {
        return reportName;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public DeleteReportEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ReportLifecycleListener) handler).handle(this);
    }
}
