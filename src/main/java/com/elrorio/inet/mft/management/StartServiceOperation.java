package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetDomainParametersMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Sets the description of a domain.
 */
public final class StartServiceOperation extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new SetDomainParametersMsg.Assembler()};
    private final String domainName;
    private final String description;

    public StartServiceOperation(EventContext context, String domainName, String description) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(description);
        this.description = description;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        send(SetDomainParametersMsg.createOutgoing(session, domainName, description));
    }
}
