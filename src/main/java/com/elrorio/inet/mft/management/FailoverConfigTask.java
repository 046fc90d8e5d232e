package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.EmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetEmailServiceConfigurationMsg;
import com.elrorio.util.event.EventContext;
import java.util.Properties;

/**
 * Reads the e-mail settings of the server.
 */
public final class FailoverConfigTask extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new GetEmailServiceConfigurationMsg.Assembler(), new EmailServiceConfigurationMsg.Assembler()};
    private EmailServiceConfiguration emailConfiguration;
    private Properties properties;

    public FailoverConfigTask(EventContext context) {
        super(context);
    }

    public EmailServiceConfiguration getEmailConfiguration() {
        return emailConfiguration;
    }

    public Properties getProperties() {
        return properties;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        EmailServiceConfigurationMsg answer = (EmailServiceConfigurationMsg) sendAndReceive(GetEmailServiceConfigurationMsg.createOutgoing(session), EmailServiceConfigurationMsg.class);
        emailConfiguration = answer.getConfiguration();
        properties = answer.getProperties();
    }
}
