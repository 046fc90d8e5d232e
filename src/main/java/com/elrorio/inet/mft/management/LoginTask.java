package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteResourceMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Deletes a remote resource of a domain.
 */
public final class LoginTask extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new DeleteResourceMsg.Assembler()};
    private final String domainName;
    private final String resourceName;

    public LoginTask(EventContext context, String domainName, String resourceName) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(resourceName);
        this.resourceName = resourceName;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        send(DeleteResourceMsg.createOutgoing(session, domainName, resourceName));
    }
}
