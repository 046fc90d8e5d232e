package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.AccountsMsg;
import com.elrorio.inet.mft.management.messages.GetAccountsMsg;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import java.util.Map;

/**
 * Reads the accounts of a domain, and their transfer quotas.
 */
public final class AccountListTask extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new GetAccountsMsg.Assembler(), new AccountsMsg.Assembler()};
    private final String domainName;
    private Account[] accounts;
    private Map accountMap;

    public AccountListTask(EventContext context, String domainName) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public Account[] getAccounts() {
        return accounts;
    }

    public Map getAccountMap() {
        return accountMap;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        AccountsMsg answer = (AccountsMsg) sendAndReceive(GetAccountsMsg.createOutgoing(session, domainName), AccountsMsg.class);
        accounts = answer.getAccounts();
        accountMap = answer.getQuotas();
    }
}
