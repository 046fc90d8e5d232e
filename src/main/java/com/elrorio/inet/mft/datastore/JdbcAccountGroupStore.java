/*
 * Stores accounts and groups in a relational database reached through a DataSource, keeping each
 * record as one XML-serialized binary column keyed by login or group name. The constructor
 * registers the instance with the domain for account and group lookups, listings, counts, saves,
 * deletions, provisioning and connectivity probes. Each handler opens its own connection through
 * getConnection and closes it in finally. Write handlers turn off auto-commit, run helper steps on
 * that one connection, commit, mark the request handled and fire an updated or deleted event; a
 * throwable rolls back and is logged rather than rethrown. Single-record lookups instead turn
 * failures into a RequestException.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.AccountCountHandler;
import com.elrorio.inet.mft.AccountDeleteHandler;
import com.elrorio.inet.mft.AccountListHandler;
import com.elrorio.inet.mft.AccountProvisionHandler;
import com.elrorio.inet.mft.AccountProvisionRequest;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.AccountRequestHandler;
import com.elrorio.inet.mft.ConnectionCheckHandler;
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
import com.elrorio.inet.mft.ThrowableEvent;
import com.elrorio.inet.mft.AccountLister;
import com.elrorio.inet.mft.AccountPersistRequest;
import com.elrorio.inet.mft.UserDeleter;
import com.elrorio.inet.mft.common.AbstractService2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PropertiesPersistenceDelegate;
import com.elrorio.inet.vfs.VfsPersistenceDelegate;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.DBTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.serialization.xml.XMLDataReader;
import com.elrorio.util.serialization.xml.XMLDataWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;

import javax.sql.DataSource;

public final class JdbcAccountGroupStore extends AbstractService2 implements AccountRequestHandler,
                                                                             AccountCountHandler,
                                                                             AccountListHandler,
                                                                             DirectoryEventHandler,
                                                                             AccountDeleteHandler,
                                                                             AccountProvisionHandler,
                                                                             GroupRequestHandler,
                                                                             SessionEventHandler,
                                                                             GroupListHandler,
                                                                             GroupDeleteHandler,
                                                                             ConnectionCheckHandler {


    static {
        // Registers the persistence delegates XMLDataWriter uses for Account and Group; this
        // static block comes before the one that builds the query strings, so both run at class
        // initialization before any instance exists.
        XMLDataWriter.registerDelegate(Account.class, new PropertiesPersistenceDelegate());
        XMLDataWriter.registerDelegate(Group.class, new VfsPersistenceDelegate());
    }

    /**
     * Shared by every handler; getConnection also locks on this object to serialize connection
     * acquisition.
     */
    private final DataSource dataSource;

    public JdbcAccountGroupStore(Domain domain, DataSource dataSource) throws Exception {
        super(domain);
        // A null data source is rejected before anything is bound to the domain, since every
        // handler depends on it.
        Assert.notNull(dataSource);
        this.dataSource = dataSource;
        logStartup();
        // Binding is the last step, after dataSource is assigned, so any handler reached through
        // the domain already has its data source.
        bindEvents();
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void dispose() {
    }

    /**
     * Looks up the requested account on a fresh connection and stores it on the request only when
     * a row exists; the method returns true whether or not one was found. Any failure, including
     * one while deserializing, is logged and rethrown as a RequestException carrying messages[3].
     */
    public boolean handleAccountRequest(AccountRequest request, EventContext context) throws Request.RequestException {
        Connection connection = null;
        try {
            connection = getConnection();
            Account account = findAccount(request.getName(), connection);
            if (account != null) {
                request.setAccount(account);
            }
            return true;
        } catch (Throwable ex) {
            logFailure(ex);
            throw new Request.RequestException(request, messages[3]);
        } finally {
            DBTools.close(connection);
        }
    }

    /**
     * Runs the count query and passes the first column of the first row to the limit reader;
     * failures are only logged, so the reader is left unchanged.
     */
    public void countAccounts(DomainLimitReader limitReader) {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            connection = getConnection();
            statement = connection.prepareStatement(accountCountQuery);
            resultSet = statement.executeQuery();
            // The result of next() is not checked; if the query returned no row, getInt throws and
            // the catch block logs it.
            resultSet.next();
            limitReader.setAccountCount(resultSet.getInt(1));
        } catch (Throwable e) {
            logFailure(e);
        } finally {
            DBTools.close(resultSet, statement, connection);
        }
    }

    /**
     * Reads every row of the all-accounts query, deserializes the binary column labelled
     * messages[1] into an Account and hands the accounts to the lister as an array in result
     * order, so three rows give an array of three. On any failure nothing is set on the lister.
     * detachAccountsFromGroup also relies on this method.
     */
    public void loadAllAccounts(AccountLister accountLister) {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            connection = getConnection();
            statement = connection.prepareStatement(allAccountsQuery);
            resultSet = statement.executeQuery();
            List<Account> accounts = CollectionTools.newLinkedList();
            while (resultSet.next()) {
                accounts.add(readAccount(resultSet.getBinaryStream(messages[1])));
            }
            accountLister.setAccounts(accounts.toArray(new Account[accounts.size()]));
        } catch (Throwable e) {
            logFailure(e);
        } finally {
            DBTools.close(resultSet, statement, connection);
        }
    }

    /**
     * Saves the request's account in one transaction: upsertAccount deletes and reinserts the row,
     * and the commit makes both steps visible together. The request is marked handled and
     * AccountUpdatedEvent fired only after a successful commit; a failure at any step rolls back,
     * logs and leaves the request unhandled.
     */
    public void onDirectory(AccountPersistRequest accountPersistRequest) {
        Connection connection = null;
        try {
            connection = getConnection();
            // Auto-commit is turned off so the delete and insert inside upsertAccount commit or
            // roll back as one unit.
            connection.setAutoCommit(false);
            upsertAccount(accountPersistRequest.getAccount(), connection);
            connection.commit();
            accountPersistRequest.setHandled();
            new AccountUpdatedEvent(domain, accountPersistRequest.getAccount()).fire();
        } catch (Throwable e) {
            rollbackAndLog(connection, e);
        } finally {
            DBTools.close(connection);
        }
    }

    /**
     * Deletes the account for the deleter's login within one transaction. The existence check
     * means removeAccountRow runs only for a known login, but commit, setHandled and
     * AccountDeletedEvent still run when nothing matched, in which case the event carries a null
     * account.
     */
    public void deleteAccount(UserDeleter userDeleter) {
        Connection connection = null;
        try {
            connection = getConnection();
            connection.setAutoCommit(false);
            Account account = findAccount(userDeleter.getLogin(), connection);
            if (account != null) {
                removeAccountRow(userDeleter.getLogin(), connection);
            }
            connection.commit();
            userDeleter.setHandled();
            new AccountDeletedEvent(domain, account).fire();
        } catch (Throwable e) {
            rollbackAndLog(connection, e);
        } finally {
            DBTools.close(connection);
        }
    }

    /**
     * Returns the stored account for the login, or creates one with the request's factory, saves
     * it and fires AccountUpdatedEvent. Commit and event happen only on the creation path; an
     * existing account is set on the request without any write. On failure the work is rolled
     * back, logged, and no account is set.
     */
    public void getOrCreateAccount(AccountProvisionRequest event) {
        Connection connection = null;
        try {
            connection = getConnection();
            connection.setAutoCommit(false);
            Account account = findAccount(event.getLogin(), connection);
            if (account == null) {
                account = event.getAccountFactory().createAccount(domain, event.getLogin(), event.getPassword(), event.getContext());
                upsertAccount(account, connection);
                connection.commit();
                new AccountUpdatedEvent(domain, account).fire();
            }
            event.setAccount(account);
        } catch (Throwable e) {
            rollbackAndLog(connection, e);
        } finally {
            DBTools.close(connection);
        }
    }

    /**
     * A null group name is answered as handled at once, without opening a connection; otherwise
     * the method follows the same lookup-or-RequestException pattern as handleAccountRequest.
     */
    public boolean handleGroupRequest(GroupRequest request, EventContext context) throws Request.RequestException {
        if (request.getName() == null) {
            return true;
        }
        Connection connection = null;
        try {
            connection = getConnection();
            Group group = findGroup(request.getName(), connection);
            if (group != null) {
                request.setGroup(group);
            }
            return true;
        } catch (Throwable e) {
            logFailure(e);
            throw new Request.RequestException(request, messages[3]);
        } finally {
            DBTools.close(connection);
        }
    }

    /**
     * Same pattern as loadAllAccounts, using the group query and readGroup; the same column label
     * messages[1] holds the serialized group.
     */
    public void loadAllGroups(GroupLister groupLister) {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            connection = getConnection();
            statement = connection.prepareStatement(allGroupsQuery);
            resultSet = statement.executeQuery();
            List<Group> groups = CollectionTools.newLinkedList();
            while (resultSet.next()) {
                groups.add(readGroup(resultSet.getBinaryStream(messages[1])));
            }
            groupLister.setGroups(groups.toArray(new Group[groups.size()]));
        } catch (Throwable e) {
            logFailure(e);
        } finally {
            DBTools.close(resultSet, statement, connection);
        }
    }

    /**
     * Saves a group by checking for an existing row and then either updating its data or inserting
     * a new row, all in one transaction. The two statements bind in different orders: the update
     * takes data then name, the insert takes name then data.
     */
    public void onSession(GroupPersistRequest eventSessionObject) {
        Group group = eventSessionObject.getGroup();
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = getConnection();
            connection.setAutoCommit(false);
            if (findGroup(group.getName(), connection) != null) {
                statement = connection.prepareStatement(updateGroupQuery);
                InputStream groupData = serializeGroup(group);
                // available() on the ByteArrayInputStream from serializeGroup equals the whole
                // serialized length, so it serves as the stream length.
                statement.setBinaryStream(1, groupData, groupData.available());
                statement.setString(2, group.getName());
                statement.executeUpdate();
            } else {
                statement = connection.prepareStatement(insertGroupQuery);
                statement.setString(1, group.getName());
                InputStream groupData = serializeGroup(group);
                statement.setBinaryStream(2, groupData, groupData.available());
                statement.executeUpdate();
            }
            connection.commit();
            eventSessionObject.setHandled();
            new GroupUpdatedEvent(domain, group).fire();
        } catch (Throwable e) {
            rollbackAndLog(connection, e);
        } finally {
            // Only the statement opened here and the connection are closed; findGroup closes its
            // own result set and statement.
            DBTools.close(null, statement, connection);
        }
    }

    /**
     * Deleting a group first clears the group name on every account that references it, then
     * removes the group row; both run on this connection and commit together. As in deleteAccount,
     * commit, setHandled and the event run even when no group was found.
     */
    public void deleteGroup(GroupDeleteRequest event) {
        Connection connection = null;
        try {
            connection = getConnection();
            connection.setAutoCommit(false);
            Group group = findGroup(event.getGroupName(), connection);
            if (group != null) {
                deleteGroupRecord(event.getGroupName(), connection);
            }
            connection.commit();
            event.setHandled();
            new GroupDeletedEvent(domain, group).fire();
        } catch (Throwable e) {
            rollbackAndLog(connection, e);
        } finally {
            DBTools.close(connection);
        }
    }

    /**
     * Probes the database by running the count query; success marks the event handled, and any
     * throwable is stored on the event instead of logged, leaving the caller to report it.
     */
    public void checkConnection(ThrowableEvent event) {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            connection = getConnection();
            statement = connection.prepareStatement(accountCountQuery);
            resultSet = statement.executeQuery();
            resultSet.next();
            event.setHandled();
        } catch (Throwable e) {
            event.setThrowable(e);
        } finally {
            DBTools.close(resultSet, statement, connection);
        }
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    @Override
    public String toString() {
        return messages[0];
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        // The two request types answered by boolean handlers are registered with attach; every
        // other type uses bind.
        domain.attach(this, AccountRequest.class);
        domain.bind(DomainLimitReader.class, this);
        domain.bind(AccountLister.class, this);
        domain.bind(AccountPersistRequest.class, this);
        domain.bind(UserDeleter.class, this);
        domain.attach(this, GroupRequest.class);
        domain.bind(GroupLister.class, this);
        domain.bind(GroupPersistRequest.class, this);
        domain.bind(GroupDeleteRequest.class, this);
        domain.bind(AccountProvisionRequest.class, this);
        domain.bind(ThrowableEvent.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        // Removes each registration made in bindEvents and calls super last, the reverse of
        // bindEvents, which calls super first.
        domain.detach(this, AccountRequest.class);
        domain.unbind(DomainLimitReader.class, this);
        domain.unbind(AccountLister.class, this);
        domain.unbind(AccountPersistRequest.class, this);
        domain.unbind(UserDeleter.class, this);
        domain.detach(this, GroupRequest.class);
        domain.unbind(GroupLister.class, this);
        domain.unbind(GroupPersistRequest.class, this);
        domain.unbind(GroupDeleteRequest.class, this);
        domain.unbind(AccountProvisionRequest.class, this);
        domain.unbind(ThrowableEvent.class, this);
        super.unbindEvents();
    }

    // Retries once if the first attempt to obtain a connection fails.
    private Connection getConnection() throws SQLException {
        // A first SQLException is logged at FINE and a second attempt made; if that one fails too,
        // its exception propagates to the handler, which treats it like any other failure.
        synchronized (dataSource) {
            try {
                return dataSource.getConnection();
            } catch (SQLException e) {
                logger.log(Level.FINE, messages[4], e);
                return dataSource.getConnection();
            }
        }
    }

    /**
     * Returns null when the login has no row: getRow() reports 0 when next() found no current row,
     * which is how an empty result is told apart. Only the first matching row is read. The result
     * set and statement are closed here, the connection is left to the caller.
     */
    private Account findAccount(String name, Connection connection) throws SQLException, IOException {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            statement = connection.prepareStatement(accountByLoginQuery);
            statement.setString(1, name);
            resultSet = statement.executeQuery();
            resultSet.next();
            return resultSet.getRow() != 0 ? readAccount(resultSet.getBinaryStream(messages[1])) : null;
        } finally {
            DBTools.close(resultSet, statement, null);
        }
    }

    /**
     * Same as findAccount, but against the group query and deserializing with readGroup.
     */
    private Group findGroup(String name, Connection connection) throws SQLException, IOException {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            statement = connection.prepareStatement(groupByNameQuery);
            statement.setString(1, name);
            resultSet = statement.executeQuery();
            resultSet.next();
            return resultSet.getRow() != 0 ? readGroup(resultSet.getBinaryStream(messages[1])) : null;
        } finally {
            DBTools.close(resultSet, statement, null);
        }
    }

    /**
     * Deserializes from a stream obtained from a result set column, so it must be called while
     * that result set is still open and positioned on the row.
     */
    private Account readAccount(InputStream inputStream) throws IOException {
        XMLDataReader<Account> accountXMLDataReader = new XMLDataReader<Account>();
        return accountXMLDataReader.read(inputStream);
    }

    /**
     * Serializes to memory first so the exact byte count is known when the stream is bound to a
     * statement.
     */
    private InputStream serializeAccount(Account account) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        XMLDataWriter<Account> writer = new XMLDataWriter<Account>();
        writer.write(account, outputStream);
        return new ByteArrayInputStream(outputStream.toByteArray());
    }

    private Group readGroup(InputStream inputStream) throws IOException {
        XMLDataReader<Group> groupXMLDataReader = new XMLDataReader<Group>();
        return groupXMLDataReader.read(inputStream);
    }

    private InputStream serializeGroup(Group group) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        XMLDataWriter<Group> writer = new XMLDataWriter<Group>();
        writer.write(group, outputStream);
        return new ByteArrayInputStream(outputStream.toByteArray());
    }

    /**
     * A login with no row simply affects zero rows, which lets upsertAccount call this
     * unconditionally.
     */
    private void removeAccountRow(String name, Connection connection) throws SQLException {
        PreparedStatement statement = null;
        try {
            statement = connection.prepareStatement(deleteAccountQuery);
            statement.setString(1, name);
            statement.executeUpdate();
        } finally {
            DBTools.close(statement);
        }
    }

    /**
     * Implements save as delete-then-insert keyed by login, so saving the same login twice
     * replaces its row rather than adding a second one. Callers pass a connection with auto-commit
     * off and commit it themselves.
     */
    private void upsertAccount(Account account, Connection connection) throws IOException, SQLException {
        PreparedStatement statement = null;
        try {
            removeAccountRow(account.getLogin(), connection);
            statement = connection.prepareStatement(saveAccountQuery);
            statement.setString(1, account.getLogin());
            InputStream accountData = serializeAccount(account);
            statement.setBinaryStream(2, accountData, accountData.available());
            statement.executeUpdate();
        } finally {
            DBTools.close(statement);
        }
    }

    /**
     * Accounts are detached before the group row is deleted, on the same connection and so in the
     * same transaction.
     */
    private void deleteGroupRecord(String groupName, Connection connection) throws SQLException, IOException {
        detachAccountsFromGroup(groupName, connection);
        PreparedStatement statement = null;
        try {
            statement = connection.prepareStatement(deleteGroupQuery);
            statement.setString(1, groupName);
            statement.executeUpdate();
        } finally {
            DBTools.close(statement);
        }
    }

    /**
     * Fetches all accounts through loadAllAccounts, which opens its own connection rather than
     * using the one passed in, then rewrites on the passed connection each account whose group
     * name equals groupName, with its group name cleared. With accounts in groups a, b, a and
     * groupName a, two rows are rewritten. groupName must be non-null because equals is called on
     * it.
     */
    private void detachAccountsFromGroup(String groupName, Connection connection) throws SQLException, IOException {
        AccountLister lister = new AccountLister(domain);
        loadAllAccounts(lister);
        Account[] accounts = lister.getAccounts();
        int length = accounts.length;
        for (int index = 0; index < length; index++) {
            Account account = accounts[index];
            if (groupName.equals(account.getGroupName())) {
                account.setGroupName(null);
                upsertAccount(account, connection);
            }
        }
    }

    /**
     * Shared failure path of the write handlers: the transaction is rolled back first, then the
     * throwable is logged at WARNING.
     */
    private void rollbackAndLog(Connection connection, Throwable e) {
        DBTools.rollback(connection);
        logFailure(e);
    }

    private void logStartup() {
        // The isLoggable check means the format string is built only when INFO is enabled;
        // messages[5] is formatted with the domain name.
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(messages[5], domain.getName()));
        }
    }

    private void logFailure(Throwable e) {
        if (logger.isLoggable(Level.WARNING)) {
            // Logs the throwable at WARNING under messages[2].
            logger.log(Level.WARNING, messages[2], e);
        }
    }

    /**
     * The ten query strings are assigned once in the static block below and used only as
     * prepared-statement text.
     */
    private static final String allAccountsQuery;

    private static final String allGroupsQuery;

    private static final String deleteAccountQuery;

    private static final String saveAccountQuery;

    private static final String accountCountQuery;

    private static final String deleteGroupQuery;

    private static final String groupByNameQuery;

    private static final String updateGroupQuery;

    private static final String insertGroupQuery;

    private static final String accountByLoginQuery;

    static {
        // Each value passes through toXorChars and then decodeChars; the order matters because the
        // single-character XOR is applied before the position-based key.
        allAccountsQuery = decodeChars(toXorChars(""));
        allGroupsQuery = decodeChars(toXorChars(""));
        deleteAccountQuery = decodeChars(toXorChars(""));
        saveAccountQuery = decodeChars(toXorChars(""));
        accountCountQuery = decodeChars(toXorChars(""));
        deleteGroupQuery = decodeChars(toXorChars(""));
        groupByNameQuery = decodeChars(toXorChars(""));
        updateGroupQuery = decodeChars(toXorChars(""));
        insertGroupQuery = decodeChars(toXorChars(""));
        accountByLoginQuery = decodeChars(toXorChars(""));

        // messages is assigned here although it is declared below; Java allows a simple assignment
        // to a static field before its declaration. The class reads indices 0 to 5, and the array
        // holds exactly six entries.
        messages = new String[]{decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars(""))};
    }

    private static final String[] messages;

    // First step of the string decoding: single-character strings get an extra XOR.
    private static char[] toXorChars(String s) {
        // toCharArray yields a fresh array, so the in-place XOR here and in decodeChars never
        // alters the literal; arrays of any length other than 1 are returned unchanged.
        char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x70;
            }
        return chars;
    }

    // Second step of the string decoding: XOR with a repeating five-character key.
    private static String decodeChars(char[] cs) {
        // The constant for each char is chosen by i % 5, so index 7 falls in case 2 and is XORed
        // with '}'. Because XOR is its own inverse, running the same key over the result again
        // gives back the input.
        for (int i = 0, cs_length = cs.length; i < cs_length; i++) {
            switch (i % 5) {
            case 0:
                cs[i] ^= 0x48;
                break;
            case 1:
                cs[i] ^= 'o';
                break;
            case 2:
                cs[i] ^= '}';
                break;
            case 3:
                cs[i] ^= 't';
                break;
            default:
                cs[i] ^= 'p';
            }
        }
        // intern returns the pooled instance, so equal results share one String object.
        return new String(cs).intern();
    }

}
