package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.messages.DefaultConfigurationsMsg;
import com.elrorio.inet.mft.management.messages.GetDefaultConfigurationsMsg;
import com.elrorio.util.event.EventContext;

/**
 * Reads the default configurations of the server's services.
 */
public final class ConfigurationFetcher extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new GetDefaultConfigurationsMsg.Assembler(), new DefaultConfigurationsMsg.Assembler()};
    private Configuration[] configurations;

    public ConfigurationFetcher(EventContext context) {
        super(context);
    }

    public Configuration[] getConfigurations() {
        return configurations;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        DefaultConfigurationsMsg answer = (DefaultConfigurationsMsg) sendAndReceive(GetDefaultConfigurationsMsg.createOutgoing(session), DefaultConfigurationsMsg.class);
        configurations = answer.getConfigurations();
    }
}
