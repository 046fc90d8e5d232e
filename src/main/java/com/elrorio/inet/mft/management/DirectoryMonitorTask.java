package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StoreMonitorMsg;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Stores a directory monitor of a domain, new or changed.
 */
public final class DirectoryMonitorTask extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new StoreMonitorMsg.Assembler()};
    private final String domainName;
    private final DirectoryMonitor monitor;

    public DirectoryMonitorTask(EventContext context, String domainName, DirectoryMonitor monitor) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(monitor);
        this.monitor = monitor;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        send(StoreMonitorMsg.createOutgoing(session, domainName, monitor));
    }
}
