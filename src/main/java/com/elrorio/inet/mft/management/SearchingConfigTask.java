package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.inet.mft.management.messages.GetSecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SecurityServiceConfigurationMsg;
import com.elrorio.util.event.EventContext;

/**
 * Reads the security settings of the server.
 */
public final class SearchingConfigTask extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new GetSecurityServiceConfigurationMsg.Assembler(), new SecurityServiceConfigurationMsg.Assembler()};
    private SecurityServiceConfiguration securityConfiguration;

    public SearchingConfigTask(EventContext context) {
        super(context);
    }

    public SecurityServiceConfiguration getSecurityConfiguration() {
        return securityConfiguration;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        SecurityServiceConfigurationMsg answer = (SecurityServiceConfigurationMsg) sendAndReceive(GetSecurityServiceConfigurationMsg.createOutgoing(session), SecurityServiceConfigurationMsg.class);
        securityConfiguration = answer.getConfiguration();
    }
}
