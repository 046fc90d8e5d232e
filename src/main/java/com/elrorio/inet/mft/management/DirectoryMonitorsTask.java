package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DirectoryMonitorsMsg;
import com.elrorio.inet.mft.management.messages.GetDirectoryMonitorsMsg;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Reads the directory monitors of a domain.
 */
public final class DirectoryMonitorsTask extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new GetDirectoryMonitorsMsg.Assembler(), new DirectoryMonitorsMsg.Assembler()};
    private final String domainName;
    private DirectoryMonitor[] monitors;

    public DirectoryMonitorsTask(EventContext context, String domainName) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public DirectoryMonitor[] getMonitors() {
        return monitors;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        DirectoryMonitorsMsg answer = (DirectoryMonitorsMsg) sendAndReceive(GetDirectoryMonitorsMsg.createOutgoing(session, domainName), DirectoryMonitorsMsg.class);
        monitors = answer.getMonitors();
    }
}
