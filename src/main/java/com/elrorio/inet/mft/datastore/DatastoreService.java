package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.AccountCountHandler;
import com.elrorio.inet.mft.AccountDeleteHandler;
import com.elrorio.inet.mft.AccountListHandler;
import com.elrorio.inet.mft.AccountLister;
import com.elrorio.inet.mft.AccountPersistRequest;
import com.elrorio.inet.mft.AccountProvisionHandler;
import com.elrorio.inet.mft.AccountProvisionRequest;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.AccountRequestHandler;
import com.elrorio.inet.mft.DirectoryEventHandler;
import com.elrorio.inet.mft.DomainLimitReader;
import com.elrorio.inet.mft.GroupDeleteHandler;
import com.elrorio.inet.mft.GroupDeleteRequest;
import com.elrorio.inet.mft.GroupListHandler;
import com.elrorio.inet.mft.GroupLister;
import com.elrorio.inet.mft.GroupPersistRequest;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.GroupRequestHandler;
import com.elrorio.inet.mft.SessionEventHandler;
import com.elrorio.inet.mft.UserDeleter;
import com.elrorio.inet.mft.common.AbstractService2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PropertiesPersistenceDelegate;
import com.elrorio.inet.vfs.VfsPersistenceDelegate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.serialization.xml.XMLDataReader;
import com.elrorio.util.serialization.xml.XMLDataWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * The data store of a domain kept in files: each account and each group is an XML file in the
 * store's directory (accounts/ and groups/).
 */
public class DatastoreService extends AbstractService2 implements AccountRequestHandler, GroupRequestHandler,
        AccountListHandler, DirectoryEventHandler, AccountDeleteHandler, AccountProvisionHandler,
        SessionEventHandler, GroupListHandler, GroupDeleteHandler, AccountCountHandler {

    static {
        XMLDataWriter.registerDelegate(Account.class, new PropertiesPersistenceDelegate());
        XMLDataWriter.registerDelegate(Group.class, new VfsPersistenceDelegate());
    }

    private static final String SUFFIX = ".xml";
    private static final String ENCODING = "UTF-8";

    private final String directory;
    private final File accounts;
    private final File groups;

    public DatastoreService(Domain domain, FileStoreServiceDescriptor descriptor) {
        super(domain);
        Assert.notNull(descriptor);
        directory = descriptor.getDirectory();
        accounts = new File(directory, "accounts");
        groups = new File(directory, "groups");
        bindEvents();
    }

    public Domain getDomain() {
        return (Domain) domain;
    }

    /** Puts the store's settings into the descriptor. */
    public void describe(FileStoreServiceDescriptor descriptor) {
        descriptor.setDirectory(directory);
    }

    public boolean handleAccountRequest(AccountRequest request, EventContext context) throws Request.RequestException {
        try {
            Account account = read(fileOf(accounts, request.getName()));
            if (account != null) {
                request.setAccount(account);
            }
            return true;
        } catch (IOException e) {
            throw new Request.RequestException(request, e);
        }
    }

    public boolean handleGroupRequest(GroupRequest request, EventContext context) throws Request.RequestException {
        if (request.getName() == null) {
            return true;
        }
        try {
            Group group = read(fileOf(groups, request.getName()));
            if (group != null) {
                request.setGroup(group);
            }
            return true;
        } catch (IOException e) {
            throw new Request.RequestException(request, e);
        }
    }

    public synchronized void loadAllAccounts(AccountLister lister) {
        try {
            List<Account> list = readAll(accounts);
            lister.setAccounts(list.toArray(new Account[list.size()]));
        } catch (IOException e) {
            logFailure(e);
        }
    }

    public synchronized void loadAllGroups(GroupLister lister) {
        try {
            List<Group> list = readAll(groups);
            lister.setGroups(list.toArray(new Group[list.size()]));
        } catch (IOException e) {
            logFailure(e);
        }
    }

    public synchronized void countAccounts(DomainLimitReader reader) {
        String[] names = accounts.list();
        reader.setAccountCount(names != null ? names.length : 0);
    }

    public void onDirectory(AccountPersistRequest request) {
        Account account = request.getAccount();
        try {
            synchronized (this) {
                write(fileOf(accounts, account.getLogin()), account);
            }
            request.setHandled();
            new AccountUpdatedEvent(domain, account).fire();
        } catch (IOException e) {
            logFailure(e);
        }
    }

    public void deleteAccount(UserDeleter deleter) {
        Account account;
        try {
            synchronized (this) {
                File file = fileOf(accounts, deleter.getLogin());
                account = read(file);
                if (account != null && !file.delete()) {
                    throw new IOException(file.getPath());
                }
            }
        } catch (IOException e) {
            logFailure(e);
            return;
        }
        deleter.setHandled();
        new AccountDeletedEvent(domain, account).fire();
    }

    public void getOrCreateAccount(AccountProvisionRequest request) {
        try {
            Account account;
            boolean created = false;
            synchronized (this) {
                File file = fileOf(accounts, request.getLogin());
                account = read(file);
                if (account == null) {
                    account = request.getAccountFactory().createAccount(domain, request.getLogin(), request.getPassword(),
                            request.getContext());
                    write(file, account);
                    created = true;
                }
            }
            request.setAccount(account);
            if (created) {
                new AccountUpdatedEvent(domain, account).fire();
            }
        } catch (Exception e) {
            logFailure(e);
        }
    }

    public void onSession(GroupPersistRequest request) {
        Group group = request.getGroup();
        try {
            synchronized (this) {
                write(fileOf(groups, group.getName()), group);
            }
            request.setHandled();
            new GroupUpdatedEvent(domain, group).fire();
        } catch (IOException e) {
            logFailure(e);
        }
    }

    public void deleteGroup(GroupDeleteRequest request) {
        Group group;
        try {
            synchronized (this) {
                File file = fileOf(groups, request.getGroupName());
                group = read(file);
                if (group != null) {
                    for (Account account : this.<Account>readAll(accounts)) {
                        if (request.getGroupName().equals(account.getGroupName())) {
                            account.setGroupName(null);
                            write(fileOf(accounts, account.getLogin()), account);
                        }
                    }
                    if (!file.delete()) {
                        throw new IOException(file.getPath());
                    }
                }
            }
        } catch (IOException e) {
            logFailure(e);
            return;
        }
        request.setHandled();
        new GroupDeletedEvent(domain, group).fire();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '{' + directory + '}';
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        domain.attach(this, AccountRequest.class);
        domain.attach(this, GroupRequest.class);
        domain.bind(DomainLimitReader.class, this);
        domain.bind(AccountLister.class, this);
        domain.bind(AccountPersistRequest.class, this);
        domain.bind(UserDeleter.class, this);
        domain.bind(GroupLister.class, this);
        domain.bind(GroupPersistRequest.class, this);
        domain.bind(GroupDeleteRequest.class, this);
        domain.bind(AccountProvisionRequest.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        domain.detach(this, AccountRequest.class);
        domain.detach(this, GroupRequest.class);
        domain.unbind(DomainLimitReader.class, this);
        domain.unbind(AccountLister.class, this);
        domain.unbind(AccountPersistRequest.class, this);
        domain.unbind(UserDeleter.class, this);
        domain.unbind(GroupLister.class, this);
        domain.unbind(GroupPersistRequest.class, this);
        domain.unbind(GroupDeleteRequest.class, this);
        domain.unbind(AccountProvisionRequest.class, this);
        super.unbindEvents();
    }

    private static File fileOf(File dir, String name) throws IOException {
        return new File(dir, URLEncoder.encode(name, ENCODING) + SUFFIX);
    }

    private <T> T read(File file) throws IOException {
        if (!file.isFile()) {
            return null;
        }
        InputStream input = new FileInputStream(file);
        try {
            return new XMLDataReader<T>().read(input);
        } finally {
            input.close();
        }
    }

    private <T> List<T> readAll(File dir) throws IOException {
        List<T> list = new ArrayList<T>();
        String[] names = dir.list();
        if (names != null) {
            for (String name : names) {
                if (name.endsWith(SUFFIX)) {
                    T item = read(fileOf(dir, URLDecoder.decode(name.substring(0, name.length() - SUFFIX.length()), ENCODING)));
                    if (item != null) {
                        list.add(item);
                    }
                }
            }
        }
        return list;
    }

    private static void write(File file, Object value) throws IOException {
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException(dir.getPath());
        }
        File temp = new File(dir, file.getName() + ".tmp");
        OutputStream output = new FileOutputStream(temp);
        try {
            new XMLDataWriter<Object>().write(value, output);
        } finally {
            output.close();
        }
        if (file.exists() && !file.delete() || !temp.renameTo(file)) {
            throw new IOException(file.getPath());
        }
    }

    private void logFailure(Throwable e) {
        logger.log(Level.WARNING, toString(), e);
    }
}
