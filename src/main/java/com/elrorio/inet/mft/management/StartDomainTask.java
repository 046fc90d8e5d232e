/*
 * Asks the server to start one domain, named at construction. The constructor rejects a null name.
 * execute registers the StartDomainMsg assembler on the session and sends the message, reading no
 * reply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StartDomainMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Used to start the specified domain.
 */
public final class StartDomainTask extends ManagerRequest {
    private static final ManagerMsgAssembler[] assemblers = {new StartDomainMsg.Assembler()};
    private final String domainName;

    public StartDomainTask(EventContext event_context, String domain_name) {
        super(event_context);
        Assert.notNull(domain_name);
        domainName = domain_name;
    }
    
    protected void execute() throws Exception {
    	// The session is fetched once, so registration and the outgoing message both use the same
    	// one.
    	final Session session = getSession();
        registerAssemblers(session, assemblers);
        send(StartDomainMsg.createOutgoing(session, domainName));
    }
}
