package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetReportsMsg;
import com.elrorio.inet.mft.management.messages.ReportsMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Reads the reports of a domain.
 */
public final class LoadReportsOperation extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new GetReportsMsg.Assembler(), new ReportsMsg.Assembler()};
    private final String domainName;
    private Report[] reports;

    public LoadReportsOperation(EventContext context, String domainName) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public Report[] getReports() {
        return reports;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        ReportsMsg answer = (ReportsMsg) sendAndReceive(GetReportsMsg.createOutgoing(session, domainName), ReportsMsg.class);
        reports = answer.getReports();
    }
}
