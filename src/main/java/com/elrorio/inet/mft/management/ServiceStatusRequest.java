package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.HeartBeatMsg;
import com.elrorio.util.event.EventContext;

/**
 * Tells whether the server is reachable: it connects where needed and sends a heartbeat (which
 * the server takes without an answer).
 */
public final class ServiceStatusRequest extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new HeartBeatMsg.Assembler()};

    public ServiceStatusRequest(EventContext context) {
        super(context);
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        HeartBeatMsg.createOutgoing(session).send();
    }
}
