package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetFailoverServiceConfigurationMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Sets the failover settings of the server.
 */
public final class SetFailoverConfigTask extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new SetFailoverServiceConfigurationMsg.Assembler()};
    private final FailoverServiceConfiguration configuration;

    public SetFailoverConfigTask(EventContext context, FailoverServiceConfiguration configuration) {
        super(context);
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        send(SetFailoverServiceConfigurationMsg.createOutgoing(session, configuration));
    }
}
