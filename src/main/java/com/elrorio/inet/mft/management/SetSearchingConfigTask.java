package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetSearchingServiceConfigurationMsg;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Sets the search settings of the server.
 */
public final class SetSearchingConfigTask extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new SetSearchingServiceConfigurationMsg.Assembler()};
    private final SearchingServiceConfiguration configuration;

    public SetSearchingConfigTask(EventContext context, SearchingServiceConfiguration configuration) {
        super(context);
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        send(SetSearchingServiceConfigurationMsg.createOutgoing(session, configuration));
    }
}
