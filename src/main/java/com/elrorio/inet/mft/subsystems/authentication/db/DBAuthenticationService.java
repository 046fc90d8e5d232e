package com.elrorio.inet.mft.subsystems.authentication.db;

import com.elrorio.inet.AuthenticationHandler;
import com.elrorio.inet.AuthenticationRequest;
import com.elrorio.inet.mft.AccessDeniedException;
import com.elrorio.inet.mft.AccountException;
import com.elrorio.inet.mft.AccountPersistRequest;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.AccountTemplateProvider;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.LoginAllowedRequest;
import com.elrorio.inet.mft.authentication.Hasher;
import com.elrorio.inet.mft.common.AbstractService2;
import com.elrorio.inet.mft.subsystems.CommonFileSystemFactory;
import com.elrorio.inet.mft.subsystems.FileSystemFactory;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.subsystems.authentication.AuthenticationException;
import com.elrorio.inet.mft.subsystems.authentication.AuthenticationService;
import com.elrorio.inet.mft.subsystems.authentication.Credentials;
import com.elrorio.inet.mft.subsystems.authentication.InvalidCredentialsException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.DBTools;
import com.elrorio.util.db.PooledDataSourceFactory;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.UnaryFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * This AuthenticationService implementation uses a database table to lookup
 * usernames and passwords.  It uses an SQL Statement template to perform the
 * lookup.
 */
public class DBAuthenticationService extends AbstractService2 implements AuthenticationService, AuthenticationHandler {

    /**
     * Constant that represents a plain query statement type.
     */
    public static final String QUERY_STATEMENT = decode(toChars(""));

    /**
     * Constant that represents a stored procedure in the SQL Query.
     */
    public static final String STORED_PROCEDURE_STATEMENT = decode(toChars(""));

    /**
     * Token used when inserting the username into the SQL template.
     */
    private static final String USERNAME_QUOTED_PATTERN = decode(toChars(""));

    /**
     * Token used when inserting the password into the SQL template.
     */
    private static final String PASSWORD_QUOTED_PATTERN = decode(toChars(""));

    /**
     * Encoded string constants.
     */
    private static final String[] STRINGS = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    /**
     * JDBC connection string.
     */
    private final String uri;

    /**
     * Username used to connect to the JDBC database.
     */
    private final String username;

    /**
     * Password used to connect to the JDBC database.
     */
    private final String password;

    /**
     * SQL Template used to perform the user lookup.
     */
    private final String sqlPattern;

    /**
     * Type of statement that is defined in getSqlPattern.
     *
     * @see #QUERY_STATEMENT
     * @see #STORED_PROCEDURE_STATEMENT
     */
    private final String statementType;

    /**
     * The (possibly null) account template used to create accounts that do
     * not exist yet.
     */
    private final String template;

    /**
     * Optional password hasher; the password is hashed before it is inserted
     * into the SQL template.
     */
    private final Hasher hasher;

    /**
     * Reference to the default FileSystemFactory for creating new FileSystems
     * to govern file access by each user.
     */
    private final FileSystemFactory fileSystemFactory;

    /**
     * Datasource used to connect to the JDBC database.
     */
    private final DataSource dataSource;

    /**
     * Construct a new DBAuthenticationService for authenticating against a
     * database table.
     *
     * @param context        the context
     * @param uri            the JDBC connection URI
     * @param username       the JDBC connection username
     * @param password       the JDBC connection password
     * @param sqlPattern     the SQL template used for the lookup
     * @param template       the account template or null if
     *                       unused
     * @param hasher         hasher used to hash passwords
     * @param statementType  type of statement that is being passed in (@see #QUERY_STATEMENT, #STORED_PROCEDURE_STATEMENT)
     * @throws Exception if the arguments are invalid or the data source
     *                   cannot be created
     */
    public DBAuthenticationService(EventContext context, String uri, String username, String password, String sqlPattern
                                   , String statementType, String template, Hasher hasher) throws Exception {
        super(context);
        Assert.isValidString(uri);
        this.uri = uri;
        Assert.notNull(username);
        this.username = username;
        Assert.notNull(password);
        this.password = password;
        dataSource = new PooledDataSourceFactory(uri, username, password).create();
        Assert.isValidString(sqlPattern);
        this.sqlPattern = sqlPattern;
        this.statementType = statementType;
        this.template = template;
        this.hasher = hasher;
        fileSystemFactory = new CommonFileSystemFactory(this.context);
        logger = Logger.getLogger(STRINGS[5]);

        logServiceCreated();
        bindEvents();
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void dispose() { }

    /**
     * Return the JDBC database URL.
     *
     * @return the JDBC databse URL
     */
    public String getUri() {
        return uri;
    }

    /**
     * Return the JDBC database username.
     *
     * @return the JDBC database username
     */
    public String getUsername() {
        return username;
    }

    /**
     * Return the JDBC database password.
     *
     * @return the JDBC database password
     */
    public String getPassword() {
        return password;
    }

    /**
     * Return the SQL query template used to lookup users.
     *
     * @return the SQL query template used to lookup users
     */
    public String getSqlPattern() {
        return sqlPattern;
    }

    /**
     * Return the statement type (QUERY_STATEMENT or STORED_PROCEDURE_STATEMENT)
     *
     * @return the statement type (QUERY_STATEMENT or STORED_PROCEDURE_STATEMENT)
     *
     * @see #QUERY_STATEMENT
     * @see #STORED_PROCEDURE_STATEMENT
     */
    public String getStatementType() {
        return statementType;
    }

    /**
     * Return the account template used to build new accounts.
     *
     * @return the account template used to build new accounts
     */
    public String getTemplate() {
        return template;
    }

    /**
     * Return the configured hasher or null if none configured.
     *
     * @return the configured hasher or null if none configured
     */
    public Hasher getHasher() {
        return hasher;
    }

    public void authenticate(Credentials credentials) throws AuthenticationException {
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            con = getConnection();
            pstmt = createStatement(con, credentials.getLogin(), credentials.getPassword());
            rs = pstmt.executeQuery();
            if (!rs.next()) {
                throw new InvalidCredentialsException();
            }
        } catch (AuthenticationException e) {
            throw e;
        } catch (Exception e) {
            throw new AuthenticationException(e);
        } finally {
            DBTools.close(rs, pstmt, con);
        }
    }

    /**
     * Attempt to authenticate the client using the username and password
     * contained in the <code>AuthenticationRequest</code>.
     *
     * @param req   the request
     * @param event the event context of the authentication request
     * @return true if and only if authentication succeeded
     * @throws com.elrorio.util.event.Request.RequestException
     *          if authentication fails
     */
    public boolean handle(AuthenticationRequest req, EventContext event) throws Request.RequestException {
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            con = getConnection();
            String login = req.getLogin();
            String password = req.getPassword();
            pstmt = createStatement(con, login, password);
            rs = pstmt.executeQuery();
            if (rs.next()) {
                Account account = getAccount(login, password, rs, req.isAccountCreationAllowed() && template != null);
                assertAccountValid(account);
                assertLoginAllowed(account, password);
                Group group = getGroup(account);
                req.setResult(account, group, fileSystemFactory.create(account, password, group,
                    Variables.templateFilter(context.getName(), login)));
                return true;
            }
            throw new AuthenticationException();
        } catch (AuthenticationException e) {
            throw new Request.RequestException(req, STRINGS[2]);
        } catch (AccountException e) {
            throw new Request.RequestException(req, STRINGS[0]);
        } catch (AccessDeniedException e) {
            throw new Request.RequestException(req, STRINGS[3]);
        } catch (FileSystemFactory.CreationException e) {
            throw new Request.RequestException(req, STRINGS[1]);
        } catch (Exception e) {
            logError(e);
            throw new Request.RequestException(req, e.getMessage());
        } finally {
            DBTools.close(rs, pstmt, con);
        }
    }

    /**
     * Present the misc part of the configuration in a string.
     *
     * @return misc information of the corresponding DB authentication service
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(STRINGS[18]);
        builder.append(uri);
        builder.append('\'');
        builder.append(STRINGS[13]);
        builder.append(username);
        builder.append('\'');
        builder.append(STRINGS[12]);
        builder.append(STRINGS[11]);
        builder.append(sqlPattern);
        builder.append('\'');
        builder.append(STRINGS[17]);
        builder.append(statementType);
        builder.append('\'');
        builder.append(STRINGS[14]);
        builder.append(template);
        builder.append('\'');
        builder.append(STRINGS[16]);
        builder.append(hasher);
        builder.append(STRINGS[9]);
        builder.append(fileSystemFactory);
        builder.append(STRINGS[15]);
        builder.append(dataSource);
        builder.append(STRINGS[10]);
        builder.append(super.toString());
        return builder.toString();
    }

    /**
     * Subscribe this object to AuthenticationRequest events.
     */
    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        context.attach(this, AuthenticationRequest.class);
    }

    /**
     * Unsubscribe this object from AuthenticationRequest events.
     */
    @Override
    protected synchronized void unbindEvents() {
        context.detach(this, AuthenticationRequest.class);
        super.unbindEvents();
    }

    /**
     * Attempt to establish a new JDBC Connection.  If unable to get a
     * Connection the first time, another Connection will be requested.  If
     * this attempt also fails, any exceptions will be propagated.
     *
     * @return the Connection obtained from the pool
     * @throws SQLException if an error occurs
     */
    private Connection getConnection() throws SQLException {
        synchronized (dataSource) {
            try {
                return dataSource.getConnection();
            } catch (SQLException e) {
                logger.log(Level.FINE, STRINGS[21], e);
                return dataSource.getConnection();
            }
        }
    }

    /**
     * Create a PreparedStatement object using the username and password values.
     *
     * @param connection the connection
     * @param username   the username (login)
     * @param password   the passsword
     * @return a new PreparedStatement
     * @throws SQLException if unable to prepare the statement
     */
    private PreparedStatement createStatement(Connection connection, String username, String password) throws
        SQLException {
        if (hasher != null) {
            password = hasher.createHash(username, password);
        }
        StatementBuilder builder = new StatementBuilder();
        builder.addEntry(new StatementBuilder.StringEntry(USERNAME_QUOTED_PATTERN, username));
        builder.addEntry(new StatementBuilder.StringEntry(PASSWORD_QUOTED_PATTERN, password));
        return STORED_PROCEDURE_STATEMENT.equals(statementType) ? builder.createCallableStatement(sqlPattern,
            connection) : builder.createPreparedStatement(sqlPattern, connection);
    }

    /**
     * Returns the authenticated account.  If directed and this account is the
     * first login, an account will be created from the configured account
     * template.
     *
     * @param login            the login
     * @param password         the password
     * @param resultSet        the result set
     * @param allowAccountLoad if true will create an account from the template
     * @return the located or created account
     * @throws Exception if the account could not be retrieved
     */
    private Account getAccount(String login, String password, ResultSet resultSet, boolean allowAccountLoad) throws
        Exception {
        Account account = context.post(new AccountRequest(login)).getAccount();
        if (account != null) {
            return account;
        }
        if (allowAccountLoad) {
            account = new AccountTemplateProvider(context, template).execute().getTemplate()
                .createAccount(login, password, Variables.templateFilter(context.getName(), login,
                    attributesMap(resultSet)));
            new AccountPersistRequest(context, account).execute();
            return account;
        }
        throw new Exception(String.format(STRINGS[8], login));
    }

    /**
     * Map column values to the attributes map.
     *
     * @param resultSet a <code>ResultSet</code> object that contains all of the column values
     * @return attributes map that contains attributes that correspond to result set columns
     * @throws Exception if a database error occurs
     */
    private Map<String, String> attributesMap(ResultSet resultSet) throws Exception {
        ResultSetMetaData metaData = resultSet.getMetaData();
        final UnaryFunction columnAttrPattern = Variables.dbcolumnPattern();
        final UnaryFunction queryAttrPattern = Variables.queryattrPattern();
        Map<String, String> result = CollectionTools.newMap();
        for (int i = 1; i <= metaData.getColumnCount(); ++i) {
            String name = metaData.getColumnName(i);
            if (name == null) {
                logColumnNotAvailable(i);
                continue;
            }
            Object value = resultSet.getObject(i);
            if (value == null) {
                logColumnValueNotAvailable(name);
                continue;
            }
            result.put((String)columnAttrPattern.evaluate(name), value.toString());
            result.put((String)queryAttrPattern.evaluate(name), value.toString());
        }
        return result;
    }

    /**
     * Determine whether the given account is valid.
     *
     * @param account the account
     * @throws Exception if the account is not valid - the reason for
     *                   invalidity is provided in the exception's message
     */
    private void assertAccountValid(Account account) throws Exception {
        if (!account.isEnabled() || account.isExpired()) {
            throw new Exception(STRINGS[20]);
        }
    }

    /**
     * Determine whether the given account is allowed to login.
     *
     * @param account the account
     * @param password the user password
     * @throws com.elrorio.util.event.Request.RequestException
     *          if the account is not allowed to connect to resource.
     */
    private void assertLoginAllowed(Account account, String password) throws Request.RequestException {
        LoginAllowedRequest request = new LoginAllowedRequest(account, password);
        context.post(request);
    }

    /**
     * Return the Group associated to the given account.
     *
     * @param account the account
     * @return the group associated to the given account
     * @throws Request.RequestException if the group cannot be retrieved
     */
    private Group getGroup(Account account) throws Request.RequestException {
        return context.post(new GroupRequest(account.getGroupName())).getGroup();
    }

    /**
     * Generates a log entry indicating that this service has been created.
     */
    private void logServiceCreated() {
        if (logger.isLoggable(Level.INFO)) {
            String msg = String.format(STRINGS[4], context.getName());
            logger.log(Level.INFO, msg);
        }
    }

    /**
     * Log a missing column.
     *
     * @param idx the column index in meta data
     */
    private void logColumnNotAvailable(int idx) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(STRINGS[6], idx));
        }
    }

    /**
     * Log a missing column value.
     *
     * @param name the column name
     */
    private void logColumnValueNotAvailable(String name) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(STRINGS[19], name));
        }
    }

    /**
     * Generate an error log entry.
     *
     * @param e the exception
     */
    private void logError(Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, STRINGS[7], e);
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 6;
        }
        return chars;
    }

    // XOR-decodes the given characters with a repeating five-value key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
