/*
 * Event that carries a non-null Report to ReportSubscriber handlers. dispatch runs the handlers
 * first and only then calls assertHandled, so the check sees any setHandled call a subscriber made
 * during handle.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class ReportEvent extends AbstractEvent {

    private final Report report;

    public ReportEvent(EventContext ctx, Report report) {
        super(ctx);
        Assert.notNull(report);
        this.report = report;
    }

    public Report getReport() {
        return report;
    }

    /**
     * Public here, so subscribers can mark the event handled.
     */
    @Override
    public void setHandled() {
        super.setHandled();
    }

    public ReportEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ReportSubscriber) handler).handle(this);
    }
}
