package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.messages.StoreDomainMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Stores a domain, new or changed.
 */
public final class DomainTask extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new StoreDomainMsg.Assembler()};
    private final DomainDescriptor descriptor;

    public DomainTask(EventContext context, DomainDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        send(StoreDomainMsg.createOutgoing(session, descriptor));
    }
}
