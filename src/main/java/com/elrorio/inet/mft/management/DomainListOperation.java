package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.messages.DomainsMsg;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg;
import com.elrorio.util.event.EventContext;

/**
 * Reads the descriptors of the server's domains.
 */
public final class DomainListOperation extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new GetDomainsMsg.Assembler(), new DomainsMsg.Assembler()};
    private DomainDescriptor[] domains;

    public DomainListOperation(EventContext context) {
        super(context);
    }

    public DomainDescriptor[] getDomains() {
        return domains;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        DomainsMsg answer = (DomainsMsg) sendAndReceive(GetDomainsMsg.createOutgoing(session), DomainsMsg.class);
        domains = answer.getDescriptors();
    }
}
