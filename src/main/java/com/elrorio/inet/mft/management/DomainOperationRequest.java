package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StopDomainMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Stops a domain.
 */
public final class DomainOperationRequest extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new StopDomainMsg.Assembler()};
    private final String domainName;

    public DomainOperationRequest(EventContext context, String domainName) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        send(StopDomainMsg.createOutgoing(session, domainName));
    }
}
