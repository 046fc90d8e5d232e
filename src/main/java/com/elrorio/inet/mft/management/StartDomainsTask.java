/*
 * Asks the server to start its domains and takes no parameters. execute registers the
 * StartDomainsMsg assembler on the session and sends the message built for that session, and no
 * reply is read.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StartDomainsMsg;
import com.elrorio.util.event.EventContext;

/**
 * Used to start the domains on the server.
 */
public final class StartDomainsTask extends ManagerRequest {
    /**
     * Static, so every instance registers the same assembler object.
     */
    private static final ManagerMsgAssembler[] assemblers = {new StartDomainsMsg.Assembler()};

    public StartDomainsTask(EventContext event_context) {
        super(event_context);
    }
    
    protected void execute() throws Exception {
    	final Session session = getSession();
        registerAssemblers(session, assemblers);
        send(StartDomainsMsg.createOutgoing(session));
    }
}
