package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetManagerConfigurationMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Sets the management settings of the server.
 */
public final class SetManagerConfigTask extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new SetManagerConfigurationMsg.Assembler()};
    private final ManagerConfiguration configuration;

    public SetManagerConfigTask(EventContext context, ManagerConfiguration configuration) {
        super(context);
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        send(SetManagerConfigurationMsg.createOutgoing(session, configuration));
    }
}
