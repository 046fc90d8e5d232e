package com.elrorio.inet.mft;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import java.util.Date;

/**
 * Asks the log of a domain for its records between two dates (either may be null: no bound).
 */
public class ReportRecordQuery extends AbstractEvent {

    private final Date startDate;
    private final Date endDate;

    public ReportRecordQuery(EventContext context, Date startDate, Date endDate) {
        super(context);
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    private RecordIterator iterator;

    /** Asks for all the records. */
    public ReportRecordQuery(EventContext context) {
        this(context, null, null);
    }

    public RecordIterator iterator() {
        return iterator;
    }

    public void setIterator(RecordIterator iterator) {
        this.iterator = iterator;
        setHandled();
    }

    public ReportRecordQuery execute() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((TransferStatus) handler).handleExportRequest(this);
    }
}
