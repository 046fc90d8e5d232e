package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.AccountLister;
import com.elrorio.inet.mft.AccountPersistRequest;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.GroupDeleteRequest;
import com.elrorio.inet.mft.GroupLister;
import com.elrorio.inet.mft.GroupPersistRequest;
import com.elrorio.inet.mft.UserDeleter;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.AccountsMsg;
import com.elrorio.inet.mft.management.messages.DeleteAccountMsg;
import com.elrorio.inet.mft.management.messages.DeleteGroupMsg;
import com.elrorio.inet.mft.management.messages.GetAccountsMsg;
import com.elrorio.inet.mft.management.messages.GetGroupsMsg;
import com.elrorio.inet.mft.management.messages.GroupsMsg;
import com.elrorio.inet.mft.management.messages.KickUserMsg;
import com.elrorio.inet.mft.management.messages.StoreAccountMsg;
import com.elrorio.inet.mft.management.messages.StoreGroupMsg;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * The accounts and groups of the domains over the management protocol: lists them (with the
 * accounts' quotas), stores and deletes them in the domain's data store, and closes the sessions
 * of a user (disabling the account where asked). It keeps a {@link UserSessionTracker} in each
 * domain, which follows the users' sessions.
 */
public class AccountManager extends ManagerServiceBase implements MessageHandler, HttpsRestartListener,
        AccountsQueryHandler, GetAccountsMsg.Handler, StoreAccountMsg.Handler, DeleteAccountMsg.Handler,
        KickUserMsg.Handler, GetGroupsMsg.Handler, StoreGroupMsg.Handler, DeleteGroupMsg.Handler {

    private static final ManagerMsgAssembler[] assemblers = {new GetAccountsMsg.Assembler(), new AccountsMsg.Assembler(),
            new StoreAccountMsg.Assembler(), new DeleteAccountMsg.Assembler(), new KickUserMsg.Assembler(),
            new GetGroupsMsg.Assembler(), new GroupsMsg.Assembler(), new StoreGroupMsg.Assembler(),
            new DeleteGroupMsg.Assembler()};

    private final Map<Domain, UserSessionTracker> trackers = new HashMap<Domain, UserSessionTracker>();

    public AccountManager(EventContext context) {
        super(context);
        context.bind(AttachEvent.class, this);
        context.bind(DetachEvent.class, this);
        context.bind(BindEvent.class, this);
    }

    public synchronized void handle(AttachEvent event) {
        trackers.put(event.getDomain(), new UserSessionTracker(event.getDomain()));
    }

    public synchronized void handle(DetachEvent event) {
        trackers.remove(event.getDomain());
    }

    public void handle(BindEvent event) {
        Session session = event.getSession();
        session.bind(GetAccountsMsg.class, this);
        session.bind(StoreAccountMsg.class, this);
        session.bind(DeleteAccountMsg.class, this);
        session.bind(KickUserMsg.class, this);
        session.bind(GetGroupsMsg.class, this);
        session.bind(StoreGroupMsg.class, this);
        session.bind(DeleteGroupMsg.class, this);
        registerAssemblers(session, assemblers);
    }

    public void handle(GetAccountsMsg msg) {
        try {
            Domain domain = findDomain(msg.getDomainName());
            Account[] accounts = new AccountLister(domain).execute().getAccounts();
            Map quotas = new HashMap(new AccountsQuery(context, domain).execute().getQuotas());
            new AccountsMsg(msg.getSession(), msg.getId(), accounts, quotas).send();
        } catch (Exception e) {
            fail(msg, e);
        } finally {
            msg.setHandled();
        }
    }

    public void handle(StoreAccountMsg msg) {
        try {
            new AccountPersistRequest(findDomain(msg.getDomainName()), msg.getAccount()).execute();
            sendSuccess(msg);
        } catch (Exception e) {
            fail(msg, e);
        } finally {
            msg.setHandled();
        }
    }

    public void handle(DeleteAccountMsg msg) {
        try {
            new UserDeleter(findDomain(msg.getDomainName()), msg.getAccountName()).execute();
            sendSuccess(msg);
        } catch (Exception e) {
            fail(msg, e);
        } finally {
            msg.setHandled();
        }
    }

    public void handle(KickUserMsg msg) {
        try {
            Domain domain = findDomain(msg.getDomainName());
            UserSessionTracker tracker;
            synchronized (this) {
                tracker = trackers.get(domain);
            }
            tracker.closeUserSessions(msg.getAccountName());
            if (msg.getDisableAccount()) {
                Account account = domain.post(new AccountRequest(msg.getAccountName())).getAccount();
                if (account != null) {
                    account.setEnabled(false);
                    new AccountPersistRequest(domain, account).execute();
                }
            }
            sendSuccess(msg);
        } catch (Exception e) {
            fail(msg, e);
        } finally {
            msg.setHandled();
        }
    }

    public void handle(GetGroupsMsg msg) {
        try {
            Domain domain = findDomain(msg.getDomainName());
            new GroupsMsg(msg.getSession(), msg.getId(), new GroupLister(domain).execute().getGroups()).send();
        } catch (Exception e) {
            fail(msg, e);
        } finally {
            msg.setHandled();
        }
    }

    public void handle(StoreGroupMsg msg) {
        try {
            new GroupPersistRequest(findDomain(msg.getDomainName()), msg.getGroup()).execute();
            sendSuccess(msg);
        } catch (Exception e) {
            fail(msg, e);
        } finally {
            msg.setHandled();
        }
    }

    public void handle(DeleteGroupMsg msg) {
        try {
            new GroupDeleteRequest(findDomain(msg.getDomainName()), msg.getGroupName()).execute();
            sendSuccess(msg);
        } catch (Exception e) {
            fail(msg, e);
        } finally {
            msg.setHandled();
        }
    }

    private void fail(ManagerMsg msg, Exception e) {
        if (e instanceof DomainNotFoundException) {
            sendDomainNotFound(msg.getSession(), msg.getId());
            return;
        }
        logger.log(Level.WARNING, msg.toString(), e);
        sendError(msg, e.getClass().getName(), e);
    }
}
