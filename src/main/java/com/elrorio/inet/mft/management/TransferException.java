package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteReportMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Deletes a report of a domain.
 */
public final class TransferException extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new DeleteReportMsg.Assembler()};
    private final String domainName;
    private final String reportName;

    public TransferException(EventContext context, String domainName, String reportName) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(reportName);
        this.reportName = reportName;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        send(DeleteReportMsg.createOutgoing(session, domainName, reportName));
    }
}
