package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.FailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetFailoverServiceConfigurationMsg;
import com.elrorio.util.event.EventContext;

/**
 * Reads the failover settings of the server.
 */
public final class SecurityConfigTask extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new GetFailoverServiceConfigurationMsg.Assembler(), new FailoverServiceConfigurationMsg.Assembler()};
    private FailoverServiceConfiguration failoverConfiguration;

    public SecurityConfigTask(EventContext context) {
        super(context);
    }

    public FailoverServiceConfiguration getFailoverConfiguration() {
        return failoverConfiguration;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        FailoverServiceConfigurationMsg answer = (FailoverServiceConfigurationMsg) sendAndReceive(GetFailoverServiceConfigurationMsg.createOutgoing(session), FailoverServiceConfigurationMsg.class);
        failoverConfiguration = answer.getConfiguration();
    }
}
