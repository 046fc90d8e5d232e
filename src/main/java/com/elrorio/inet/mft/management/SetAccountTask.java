package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StoreAccountMsg;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Stores an account of a domain, new or changed.
 */
public final class SetAccountTask extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new StoreAccountMsg.Assembler()};
    private final String domainName;
    private final Account account;

    public SetAccountTask(EventContext context, String domainName, Account account) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(account);
        this.account = account;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        send(StoreAccountMsg.createOutgoing(session, domainName, account));
    }
}
