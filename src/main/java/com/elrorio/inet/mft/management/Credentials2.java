package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteAccountMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Deletes an account of a domain.
 */
public final class Credentials2 extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new DeleteAccountMsg.Assembler()};
    private final String domainName;
    private final String login;

    public Credentials2(EventContext context, String domainName, String login) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(login);
        this.login = login;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        send(DeleteAccountMsg.createOutgoing(session, domainName, login));
    }
}
