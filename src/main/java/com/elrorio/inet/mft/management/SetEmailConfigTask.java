package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetEmailServiceConfigurationMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import java.util.Properties;

/**
 * Sets the e-mail settings of the server.
 */
public final class SetEmailConfigTask extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new SetEmailServiceConfigurationMsg.Assembler()};
    private final EmailServiceConfiguration configuration;
    private final Properties properties;

    public SetEmailConfigTask(EventContext context, EmailServiceConfiguration configuration, Properties properties) {
        super(context);
        Assert.notNull(configuration);
        this.configuration = configuration;
        Assert.notNull(properties);
        this.properties = properties;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        send(SetEmailServiceConfigurationMsg.createOutgoing(session, configuration, properties));
    }
}
