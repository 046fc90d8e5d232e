package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteServiceMessage;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Deletes a service of a domain.
 */
public final class ServiceRequest extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new DeleteServiceMessage.Assembler()};
    private final String domainName;
    private final ServiceDescriptor descriptor;

    public ServiceRequest(EventContext context, String domainName, ServiceDescriptor descriptor) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        send(DeleteServiceMessage.createOutgoing(session, domainName, descriptor));
    }
}
