package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.ManagerConfigurationMsg;
import com.elrorio.util.event.EventContext;

/**
 * Reads the management settings of the server.
 */
public final class ManagerConfigTask extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new GetManagerConfigurationMsg.Assembler(), new ManagerConfigurationMsg.Assembler()};
    private ManagerConfiguration managerConfiguration;

    public ManagerConfigTask(EventContext context) {
        super(context);
    }

    public ManagerConfiguration getManagerConfiguration() {
        return managerConfiguration;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        ManagerConfigurationMsg answer = (ManagerConfigurationMsg) sendAndReceive(GetManagerConfigurationMsg.createOutgoing(session), ManagerConfigurationMsg.class);
        managerConfiguration = answer.getConfiguration();
    }
}
