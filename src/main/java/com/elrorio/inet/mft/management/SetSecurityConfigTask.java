package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.inet.mft.management.messages.SetSecurityServiceConfigurationMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Sets the security settings of the server.
 */
public final class SetSecurityConfigTask extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new SetSecurityServiceConfigurationMsg.Assembler()};
    private final SecurityServiceConfiguration configuration;

    public SetSecurityConfigTask(EventContext context, SecurityServiceConfiguration configuration) {
        super(context);
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        send(SetSecurityServiceConfigurationMsg.createOutgoing(session, configuration));
    }
}
