package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StoreReportMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Stores a report of a domain, new or changed.
 */
public final class IndexEvent extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new StoreReportMsg.Assembler()};
    private final String domainName;
    private final Report report;

    public IndexEvent(EventContext context, String domainName, Report report) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(report);
        this.report = report;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        send(StoreReportMsg.createOutgoing(session, domainName, report));
    }
}
