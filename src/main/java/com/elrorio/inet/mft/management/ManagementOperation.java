package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.AccountsMsg;
import com.elrorio.inet.mft.management.messages.DeleteAccountMsg;
import com.elrorio.inet.mft.management.messages.GetAccountsMsg;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Deletes an account of a domain and, where asked, the accounts it owns, theirs in turn.
 */
public final class ManagementOperation extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {
        new DeleteAccountMsg.Assembler(), new GetAccountsMsg.Assembler(), new AccountsMsg.Assembler()};
    private final String domainName;
    private final String login;
    private final boolean withOwned;

    public ManagementOperation(EventContext context, String domainName, String login, boolean withOwned) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(login);
        this.login = login;
        this.withOwned = withOwned;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        Account[] accounts = withOwned
                ? ((AccountsMsg) sendAndReceive(GetAccountsMsg.createOutgoing(session, domainName), AccountsMsg.class)).getAccounts()
                : new Account[0];
        delete(session, login, accounts);
    }

    private void delete(Session session, String owner, Account[] accounts) throws Exception {
        send(DeleteAccountMsg.createOutgoing(session, domainName, owner));
        for (Account account : accounts) {
            if (owner.equals(account.getOwner())) {
                delete(session, account.getLogin(), accounts);
            }
        }
    }
}
