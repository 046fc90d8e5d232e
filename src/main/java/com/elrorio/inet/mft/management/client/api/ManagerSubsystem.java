package com.elrorio.inet.mft.management.client.api;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.AccountListTask;
import com.elrorio.inet.mft.management.DomainListOperation;
import com.elrorio.inet.mft.management.DomainTask;
import com.elrorio.inet.mft.management.GetKeystoreTask;
import com.elrorio.inet.mft.management.IpAccessRulesRequest;
import com.elrorio.inet.mft.management.ManagerRequest;
import com.elrorio.inet.mft.management.SetAccountTask;
import com.elrorio.inet.mft.management.SetTransportServicesTask;
import com.elrorio.inet.mft.management.StartDomainTask;
import com.elrorio.inet.mft.management.StatisticsTask;
import com.elrorio.inet.mft.management.UpdateIpAccessRulesOperation;
import com.elrorio.inet.mft.management.client.ClientContextHolder;
import com.elrorio.inet.mft.management.client.ConnectRequest;
import com.elrorio.inet.mft.management.client.ManagerBootstrap;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteAccountMsg;
import com.elrorio.inet.mft.management.messages.DeleteDomainMsg;
import com.elrorio.inet.mft.management.messages.DeleteGroupMsg;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.inet.mft.management.messages.SetRestrictionServicesMsg;
import com.elrorio.inet.mft.management.messages.StopDomainMsg;
import com.elrorio.inet.mft.management.messages.StoreGroupMsg;
import com.elrorio.inet.mft.management.messages.StoreMonitorMsg;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.keystore.KeyPairMap;
import java.io.File;

/** The management client as a library, for the command-line tools: connects to the server and runs the management tasks. */
public class ManagerSubsystem {

    private final CommonEventContext context;

    /**
     * Reads the client configuration (the server's address and password) and readies the manager client.
     */
    public ManagerSubsystem(String clientConfigFile) throws ManagerException {
        context = new CommonEventContext();
        try {
            ManagerBootstrap.loadService(context, new File(clientConfigFile));
        } catch (Exception e) {
            throw new ManagerException(e);
        }
    }

    public CommonEventContext getContext() {
        return context;
    }

    /** Connects and signs in to the server. */
    public void connect() throws ManagerException {
        try {
            new ConnectRequest(context).raise();
        } catch (RuntimeException e) {
            throw new ManagerException(e);
        }
    }

    /** Says goodbye to the server and closes the connection. */
    public void disconnect() {
        try {
            Session session = new ClientContextHolder(context).getSession();
            QuitMsg.createOutgoing(session).send();
            session.close();
        } catch (RuntimeException e) {
            // not connected: nothing to close
        }
    }

    /** Runs a management request and fails where it failed. */
    public void executeRequest(ManagerRequest request) throws ManagerException {
        request.run();
        if (request.getError() != null) throw new ManagerException(request.getError());
    }

    public DomainDescriptor[] getAllDomains() throws ManagerException {
        DomainListOperation operation = new DomainListOperation(context);
        executeRequest(operation);
        return operation.getDomains();
    }

    public void addDomain(DomainDescriptor descriptor) throws ManagerException {
        executeRequest(new DomainTask(context, descriptor));
    }

    public void deleteDomain(final String domain) throws ManagerException {
        send(new DeleteDomainMsg.Assembler(), session -> DeleteDomainMsg.createOutgoing(session, domain));
    }

    public void startDomain(String domain) throws ManagerException {
        executeRequest(new StartDomainTask(context, domain));
    }

    public void stopDomain(final String domain) throws ManagerException {
        send(new StopDomainMsg.Assembler(), session -> StopDomainMsg.createOutgoing(session, domain));
    }

    public Statistics getStatistics(String domain) throws ManagerException {
        StatisticsTask task = new StatisticsTask(context, domain);
        executeRequest(task);
        return task.getStatistics();
    }

    public Account[] getAccounts(String domain) throws ManagerException {
        AccountListTask task = new AccountListTask(context, domain);
        executeRequest(task);
        return task.getAccounts();
    }

    /** Stores an account, new or changed. */
    public void setAccount(String domain, Account account) throws ManagerException {
        executeRequest(new SetAccountTask(context, domain, account));
    }

    public void addAccount(String domain, Account account) throws ManagerException {
        setAccount(domain, account);
    }

    public void deleteAccount(final String domain, final String login) throws ManagerException {
        send(new DeleteAccountMsg.Assembler(), session -> DeleteAccountMsg.createOutgoing(session, domain, login));
    }

    public Group[] getGroups(String domain) throws ManagerException {
        GroupListRequest request = new GroupListRequest(context, domain);
        executeRequest(request);
        return request.getGroups();
    }

    /** Stores a group, new or changed. */
    public void addGroup(final String domain, final Group group) throws ManagerException {
        send(new StoreGroupMsg.Assembler(), session -> StoreGroupMsg.createOutgoing(session, domain, group));
    }

    public void deleteGroup(final String domain, final String group) throws ManagerException {
        send(new DeleteGroupMsg.Assembler(), session -> DeleteGroupMsg.createOutgoing(session, domain, group));
    }

    public void setTransportServices(String domain, ServiceDescriptor[] descriptors, Configuration[] configurations) throws ManagerException {
        executeRequest(new SetTransportServicesTask(context, domain, descriptors, configurations));
    }

    public void setRestrictionServices(final String domain, final ServiceDescriptor[] descriptors) throws ManagerException {
        send(new SetRestrictionServicesMsg.Assembler(), session -> SetRestrictionServicesMsg.createOutgoing(session, domain, descriptors));
    }

    public IPAccessRule[] getAccessRules(String domain) throws ManagerException {
        IpAccessRulesRequest request = new IpAccessRulesRequest(context, domain);
        executeRequest(request);
        return request.getAccessRules();
    }

    public void setAccessRules(String domain, IPAccessRule[] rules) throws ManagerException {
        executeRequest(new UpdateIpAccessRulesOperation(context, domain, rules));
    }

    /** @return the key pairs of the server's key store */
    public KeyPairMap getPrivateKeys() throws ManagerException {
        GetKeystoreTask task = new GetKeystoreTask(context);
        executeRequest(task);
        return task.getKeyPairs();
    }

    public void addDirectoryMonitor(final String domain, final DirectoryMonitor monitor) throws ManagerException {
        send(new StoreMonitorMsg.Assembler(), session -> StoreMonitorMsg.createOutgoing(session, domain, monitor));
    }

    private void send(ManagerMsgAssembler assembler, SendMessageRequest.Message message) throws ManagerException {
        executeRequest(new SendMessageRequest(context, new ManagerMsgAssembler[] {assembler}, message));
    }
}
