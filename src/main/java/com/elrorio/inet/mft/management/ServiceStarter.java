package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteMonitorMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Deletes a directory monitor of a domain.
 */
public final class ServiceStarter extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new DeleteMonitorMsg.Assembler()};
    private final String domainName;
    private final String monitorName;

    public ServiceStarter(EventContext context, String domainName, String monitorName) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(monitorName);
        this.monitorName = monitorName;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        send(DeleteMonitorMsg.createOutgoing(session, domainName, monitorName));
    }
}
