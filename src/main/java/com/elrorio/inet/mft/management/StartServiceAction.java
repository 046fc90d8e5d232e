package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetLogServiceMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Sets the log service of a domain and its log settings.
 */
public final class StartServiceAction extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new SetLogServiceMsg.Assembler()};
    private final String domainName;
    private final ServiceDescriptor descriptor;
    private final LogConfiguration configuration;

    public StartServiceAction(EventContext context, String domainName, ServiceDescriptor descriptor, LogConfiguration configuration) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        send(SetLogServiceMsg.createOutgoing(session, domainName, descriptor, configuration));
    }
}
