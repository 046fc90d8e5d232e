package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetRestrictionServicesMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Sets the restriction services of a domain.
 */
public final class ServiceDescriptorsTask extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new SetRestrictionServicesMsg.Assembler()};
    private final String domainName;
    private final ServiceDescriptor[] descriptors;

    public ServiceDescriptorsTask(EventContext context, String domainName, ServiceDescriptor[] descriptors) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(descriptors);
        this.descriptors = descriptors;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        send(SetRestrictionServicesMsg.createOutgoing(session, domainName, descriptors));
    }
}
