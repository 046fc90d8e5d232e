package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StopDomainsMsg;
import com.elrorio.util.event.EventContext;

/**
 * Stops all the domains of the server.
 */
public final class ServerActionRequest extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new StopDomainsMsg.Assembler()};

    public ServerActionRequest(EventContext context) {
        super(context);
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        send(StopDomainsMsg.createOutgoing(session));
    }
}
