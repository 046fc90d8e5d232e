/*
 * Authenticates logins against an LDAP directory and turns a successful login into an account, its
 * group and a file system for the domain. The domain delivers each AuthenticationRequest to
 * handle, which first runs authenticate: a bind as the user, then a bind as the search user
 * followed by a filter search. handle then repeats that search to read the first matching entry's
 * attributes, looks up the account or builds one from a template, checks it and sets the request
 * result. Configuration is fixed at construction, and every directory context and enumeration
 * opened is closed in a finally block. The factory reads the service's getters to rebuild its
 * descriptor.
 */
package com.elrorio.inet.mft.subsystems.authentication.ldap;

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
import com.elrorio.inet.mft.common.Domain;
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
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.UnaryFunction;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * LDAP authentication service. Checks credentials by binding to the LDAP server and by searching
 * for the user below the configured base DN, then resolves the matching account or creates it
 * from an account template.
 *
 * @see AuthenticationService
 * @see Hasher
 */
public class LDAPAuthenticationService extends AbstractService2 implements AuthenticationService, AuthenticationHandler {

    /**
     * These five constants are filled in the static block below, not here; createEnvironment puts
     * them into the JNDI environment.
     */
    private static final String CONTEXT_FACTORY_CLASS;
    private static final String AUTHENTICATION_TYPE;
    private static final String SOCKET_FACTORY_PROPERTY;
    private static final String SOCKET_FACTORY_CLASS;
    private static final String SECURITY_PROTOCOL;

    /**
     * Subtree scope searches the base entry and every entry below it; its constant value 2 is what
     * logSearching writes to the log.
     */
    private static final int SEARCH_SCOPE = SearchControls.SUBTREE_SCOPE;

    /**
     * Set by its initializer before the static block runs, so it is ready when the constructor
     * formats the URL from it.
     */
    private static final String LDAP_SCHEMA = decodeString(xorToChars(""));

    /**
     * host and port only feed url, which createEnvironment uses for every bind.
     */
    private final String host;
    private final int port;
    private final String url;
    private final boolean useSsl;
    /**
     * Pattern for the first bind, with the escaped login filled in by authenticateAccess.
     */
    private final String userDN;
    /**
     * Never null once constructed, because the constructor falls back to userDN.
     */
    private final String searchUserDN;
    /**
     * A configured pattern, not a user's password: the user's password is filled into it to form
     * the search bind password.
     */
    private final String password;
    private final String baseDN;
    private final String filterPattern;
    private final String template;
    /**
     * When null, createQuery puts the raw password into the search filter.
     */
    private final Hasher hasher;
    /**
     * One factory per service instance, built for the same domain.
     */
    private final FileSystemFactory fileSystemFactory;

    private static final String[] stringTable;

    static {
        // Indexes 0 to 33 are all read elsewhere, so the size must grow with any new entry.
        String[] strings = new String[34];
        SECURITY_PROTOCOL = decodeString(xorToChars(""));
        CONTEXT_FACTORY_CLASS = decodeString(xorToChars(""));
        AUTHENTICATION_TYPE = decodeString(xorToChars(""));
        SOCKET_FACTORY_PROPERTY = decodeString(xorToChars(""));
        SOCKET_FACTORY_CLASS = decodeString(xorToChars(""));
        strings[0] = decodeString(xorToChars(""));
        strings[1] = decodeString(xorToChars(""));
        strings[2] = decodeString(xorToChars(""));
        strings[3] = decodeString(xorToChars(""));
        strings[4] = decodeString(xorToChars(""));
        strings[5] = decodeString(xorToChars(""));
        strings[6] = decodeString(xorToChars(""));
        strings[7] = decodeString(xorToChars(""));
        strings[8] = decodeString(xorToChars(""));
        strings[9] = decodeString(xorToChars(""));
        strings[10] = decodeString(xorToChars(""));
        strings[11] = decodeString(xorToChars(""));
        strings[12] = decodeString(xorToChars(""));
        strings[13] = decodeString(xorToChars(""));
        strings[14] = decodeString(xorToChars(""));
        strings[15] = decodeString(xorToChars(""));
        strings[16] = decodeString(xorToChars(""));
        strings[17] = decodeString(xorToChars(""));
        strings[18] = decodeString(xorToChars(""));
        strings[19] = decodeString(xorToChars(""));
        strings[20] = decodeString(xorToChars(""));
        strings[21] = decodeString(xorToChars(""));
        strings[22] = decodeString(xorToChars(""));
        strings[23] = decodeString(xorToChars(""));
        strings[24] = decodeString(xorToChars(""));
        strings[25] = decodeString(xorToChars(""));
        strings[26] = decodeString(xorToChars(""));
        strings[27] = decodeString(xorToChars(""));
        strings[28] = decodeString(xorToChars(""));
        strings[29] = decodeString(xorToChars(""));
        strings[30] = decodeString(xorToChars(""));
        strings[31] = decodeString(xorToChars(""));
        strings[32] = decodeString(xorToChars(""));
        strings[33] = decodeString(xorToChars(""));
        stringTable = strings;
    }

    /**
     * Creates new <code>LDAPAuthenticationService</code> with provided parameters
     *
     * @param domain Domain where service will be registered
     * @param host LDAP server host
     * @param port LDAP server port
     * @param useSsl set to <code>true</code> for LDAP server data transferring through the SSL.
     * @param userDN user DN pattern; the user identifier provided on login is filled in.
     * @param searchUserDN user DN pattern used for searching; if <code>null</code> the userDN is used
     * @param password password pattern used to bind with the search user DN
     * @param baseDN LDAP server root search base
     * @param filterPattern search filter pattern
     * @param template name of template that is used to create missing accounts
     * @param hasher hasher applied to the password in the search filter. If null hasher is not used.
     */
    public LDAPAuthenticationService(Domain domain, String host, int port, boolean useSsl, String userDN, String searchUserDN, String password,
                                     String baseDN, String filterPattern, String template, Hasher hasher) {
        super(domain);

        Assert.isValidString(host);
        this.host = host;

        Assert.isValidPort(port);
        this.port = port;

        // Port is passed as a string because MessageFormat would apply locale grouping to a
        // number, turning 10389 into "10,389" and breaking the URL; host fills {0} and port fills
        // {1}.
        url = new MessageFormat(LDAP_SCHEMA).format(new Object[]{this.host, Integer.toString(this.port)});

        this.useSsl = useSsl;

        Assert.notNull(userDN);
        this.userDN = userDN;

        // Searching therefore binds as the login user's DN unless a separate search DN is
        // configured.
        this.searchUserDN = searchUserDN != null ? searchUserDN : userDN;

        Assert.notNull(password);
        this.password = password;

        Assert.notNull(baseDN);
        this.baseDN = baseDN;

        Assert.isValidString(filterPattern);
        this.filterPattern = filterPattern;

        // template may be null; handle then never allows account creation, so
        // AccountTemplateProvider never receives a null template.
        this.template = template;
        this.hasher = hasher;

        fileSystemFactory = new CommonFileSystemFactory(domain);

        // logger is the inherited field; it must be set before logInstanceCreated and the log
        // calls made while handling.
        logger = Logger.getLogger(stringTable[2]);

        logInstanceCreated();

        // Runs last so the service is attached to the domain only after every field is assigned.
        bindEvents();
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public boolean isUseSsl() {
        return useSsl;
    }

    public String getUserDN() {
        return userDN;
    }

    /**
     * Returns the resolved value, which equals userDN when no search DN was configured.
     */
    public String getSearchUserDN() {
        return searchUserDN;
    }

    /**
     * The descriptor built from these getters carries this pattern back unchanged.
     */
    public String getPassword() {
        return password;
    }

    public String getBaseDN() {
        return baseDN;
    }

    public String getFilterPattern() {
        return filterPattern;
    }

    public String getTemplate() {
        return template;
    }

    public Hasher getHasher() {
        return hasher;
    }

    /**
     * Performs authentication of user credentials. At first binds with the user DN
     * built from the login and the provided password, then binds with the search
     * user credentials and searches for the user below the root search base
     * using the filter pattern.
     *
     * @param credentials user provided credentials.
     * @throws InvalidCredentialsException if some of LDAP authentication steps failed.
     */
    public void authenticate(Credentials credentials) throws AuthenticationException {
        // Order matters: a failed user bind stops the search bind from being attempted at all.
        authenticateAccess(credentials);
        authenticateSearch(credentials);
    }

    /**
     * Returns true only on success; every failure is thrown as a RequestException, with a fixed
     * message for the known exception types and the cause's message otherwise.
     */
    public boolean handle(AuthenticationRequest request, EventContext context) throws Request.RequestException {
        DirContext ctx = null;
        NamingEnumeration<?> namingEnumeration = null;
        try {
            String username = request.getLogin();
            String password = request.getPassword();
            String privateData = request.getDomain();

            authenticate(new Credentials(username, password, privateData, domain.getName()));

            // Same search bind as authenticateSearch, repeated because that method keeps no
            // context or result for reuse.
            String UserDN = (String) Variables.usernameFilter(LDAPTools.escapeDN(username)).evaluate(searchUserDN);
            String Password = (String) Variables.passwordFilter(password).evaluate(this.password);

            Hashtable<Object,Object> env = createEnvironment(UserDN, Password);
            ctx = new InitialDirContext(env);
            // Name and filter come from the same helpers as in authenticateSearch, so this search
            // targets the same entries.
            String name = createName(username, password);
            String query = createQuery(username, password);
            SearchControls controls = createSearchControls();

            logSearching(username, controls.getSearchScope());

            namingEnumeration = ctx.search(name, query, controls);
            // Reached only if the directory changed between the two searches; this plain Exception
            // lands in the final catch, is logged and its message passed on.
            if (!namingEnumeration.hasMore())
                throw new Exception(stringTable[23]);

            // Only the first matching entry is used, even when the filter matches several.
            Account account = getAccount(username, password, ((SearchResult) namingEnumeration.next()).getAttributes(), request.isAccountCreationAllowed() && template!=null);

            assertAccountValid(account);
            // Runs after the enabled and expiry check, so a disabled account is rejected before
            // the domain is asked.
            assertLoginAllowed(account, password);

            Group group = getGroup(account);

            request.setResult(account, group, fileSystemFactory.create(account, password, group, Variables.templateFilter(domain.getName(), username)));

            return true;
        } catch (AuthenticationException e) {
            // Credential failures from authenticate surface with one fixed message; the cause is
            // not attached.
            throw new Request.RequestException(request, stringTable[21]);
        } catch ( AccountException ex) {
            throw new Request.RequestException(request, stringTable[25]);
        } catch (AccessDeniedException ex) {
            throw new Request.RequestException(request, stringTable[24]);
        } catch (FileSystemFactory.CreationException e) {
            throw new Request.RequestException(request, stringTable[22]);
        } catch (Exception e) {
            // Anything not matched above, such as NamingException or the checks' plain Exceptions,
            // is logged at FINE and its message becomes the response text.
            logError(e);
            throw new Request.RequestException(request, e.getMessage());
        } finally {
            // The enumeration is closed before the context it came from.
            LDAPTools.close(namingEnumeration);
            LDAPTools.close(ctx);
        }
    }

    @Override
    public String toString() {
        return stringTable[20]+host+
                '\''+
                stringTable[11]+port+
                stringTable[17]+url+
                '\''+
                stringTable[9]+useSsl+
                stringTable[19]+userDN+
                '\''+
                stringTable[18]+searchUserDN+
                '\''+
                stringTable[13]
                +stringTable[12]+baseDN+
                '\''+
                stringTable[10]+filterPattern+
                '\''+
                stringTable[14]+template+
                '\''+
                stringTable[8]+hasher+
                stringTable[15]+fileSystemFactory+
                stringTable[16]+super.toString();
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        // This attachment is what makes the domain call handle for each AuthenticationRequest.
        domain.attach(this, AuthenticationRequest.class);
    }

    @Override
    protected synchronized void unbindEvents() {
        // Detaches before the superclass unbinds, the reverse of bindEvents.
        domain.detach(this, AuthenticationRequest.class);
        super.unbindEvents();
    }

    private void authenticateAccess(Credentials credentials) throws InvalidCredentialsException {
        DirContext ctx = null;
        try {
            String username = credentials.getLogin();
            String password = credentials.getPassword();
            // a simple bind with an empty password is anonymous: it proves nothing
            if (password.length() == 0)
                throw new InvalidCredentialsException();
            // The login is escaped as a DN value before insertion, so characters such as ',' or
            // '=' cannot add extra RDNs to the bind name.
            String UserDN = (String) Variables.usernameFilter(LDAPTools.escapeDN(username)).evaluate(userDN);

            Hashtable<Object,Object> env = createEnvironment(UserDN, password);
            ctx = new InitialDirContext(env);
            // Binding alone may not contact the server, so a list of the bound context forces a
            // round trip that fails on bad credentials.
            ctx.list("");
        } catch (NameNotFoundException e) {
            // The bind succeeded; a missing entry is not treated as invalid credentials.
        } catch (Exception e) {
            // Every other failure, including connection errors, reads as invalid credentials and
            // is not logged here.
            throw new InvalidCredentialsException();
        } finally {
            LDAPTools.close(ctx);
        }

    }

    private void authenticateSearch(Credentials credentials) throws InvalidCredentialsException {
        DirContext ctx = null;
        NamingEnumeration<?> namingEnumeration = null;
        try {
            String username = credentials.getLogin();
            String password = credentials.getPassword();
            String UserDN = (String) Variables.usernameFilter(LDAPTools.escapeDN(username)).evaluate(searchUserDN);
            // The user's password is filled into the configured password pattern to form the
            // search user's bind password.
            String Password = (String) Variables.passwordFilter(password).evaluate(this.password);

            Hashtable<Object,Object> env = createEnvironment(UserDN, Password);
            ctx = new InitialDirContext(env);
            String name = createName(username, password);
            String query = createQuery(username, password);
            SearchControls controls = createSearchControls();

            logSearching(username, controls.getSearchScope());

            // The filter is built from the login and the optionally hashed password, so finding an
            // entry also confirms the password value against the directory.
            namingEnumeration = ctx.search(name, query, controls);
            // An empty result means the user or password did not match; the thrown Exception is
            // caught below and reported as invalid credentials.
            if (!namingEnumeration.hasMore()) {
                throw new Exception(stringTable[6]);
            }
        } catch (Exception e) {
            // Unlike authenticateAccess, search failures are logged at FINE before being
            // converted.
            logError(e);
            throw new InvalidCredentialsException();

        } finally {
            LDAPTools.close(namingEnumeration);
            LDAPTools.close(ctx);
        }

    }

    @SuppressWarnings({"unchecked"})
    private Hashtable<Object,Object> createEnvironment(String UserDN, String Password) {
        Hashtable<Object, Object> hashtable = new Hashtable<Object, Object>();
        hashtable.put(stringTable[31], CONTEXT_FACTORY_CLASS);
        hashtable.put(stringTable[28], url);
        hashtable.put(stringTable[30], AUTHENTICATION_TYPE);
        hashtable.put(stringTable[26], UserDN);

        // The socket factory and security protocol entries are added only for SSL; plain
        // connections use the defaults.
        if (useSsl) {
            hashtable.put(SOCKET_FACTORY_PROPERTY, SOCKET_FACTORY_CLASS);
            hashtable.put(stringTable[27], SECURITY_PROTOCOL);
        }
        // logged before the credentials are added
        logEnvironment(hashtable);

        hashtable.put(stringTable[29], Password);

        return hashtable;
    }

    private String createName(String username, String password) {
        // Both values are DN-escaped because baseDN is itself a pattern that may contain the login
        // or password.
        username = LDAPTools.escapeDN(username);
        password = LDAPTools.escapeDN(password);
        return (String) Variables.authenticationFilter(username, password).evaluate(baseDN);
    }

    private String createQuery(String username, String password) {
        // Hashing happens before escaping, so characters in the hash output that are special in
        // filters are escaped too.
        String hashed = hasher == null ? password : hasher.createHash(username, password);
        return (String) Variables.authenticationFilter(escapeFilter(username), escapeFilter(hashed)).evaluate(filterPattern);
    }

    /**
     * Applies the standard LDAP filter escape, replacing each special character with a backslash
     * and two hex digits; for example a*b(c) becomes a\2ab\28c\29. Other characters, including
     * non-ASCII, pass unchanged; null returns null.
     */
    private static String escapeFilter(String value) {
        if (value == null)
            return null;
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\5c"); break;
                case '*': sb.append("\\2a"); break;
                case '(': sb.append("\\28"); break;
                case ')': sb.append("\\29"); break;
                case '\0': sb.append("\\00"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private SearchControls createSearchControls() {
        // The other defaults are left: no count limit, and all attributes returned, which handle
        // needs to read the entry.
        SearchControls searchControls = new SearchControls();
        searchControls.setSearchScope(SEARCH_SCOPE);
        return searchControls;
    }

    private Account getAccount(String username, String password, Attributes attributes, boolean addIfAbsent) throws Exception {
        // A domain lookup by login name; a null account means no such account exists yet.
        Account account = domain.post(new AccountRequest(username)).getAccount();
        if (account == null) {
            if (addIfAbsent) {
                // The new account gets the user's password, and its template variables include the
                // LDAP entry's attributes, so template values can draw on directory data.
                Account account1 = new AccountTemplateProvider(domain, template).execute().getTemplate().createAccount(username, password, Variables.templateFilter(domain.getName(), username, attributesMap(attributes)));
                // Persisted before returning, so the next login finds it through AccountRequest
                // instead of creating it again.
                new AccountPersistRequest(domain, account1).execute();
                return account1;
            }

            // Reached when the account is missing and creation is not allowed or no template is
            // set.
            throw new Exception(String.format(stringTable[7], username));
        }

        return account;
    }

    private Map<String, String> attributesMap(Attributes attributes) throws Exception {
        // Every attribute name goes through this function before becoming a map key.
        UnaryFunction function = Variables.queryattrPattern();
        Map<String, String> map = CollectionTools.newMap();
        NamingEnumeration all = attributes.getAll();
        while (all.hasMore()) {
            Attribute attribute = (Attribute) all.next();
            String name = attribute.getID();
            // Attribute.get returns only the first value, so extra values of a multi-valued
            // attribute are dropped.
            Object val = attribute.get();
            if (val==null) {
                logAttributeIsNull(name);
            } else {
                // If two names map to the same key, the later attribute overwrites the earlier
                // one.
                map.put((String) function.evaluate(name), val.toString());
            }
        }
        return map;
    }

    private void assertAccountValid(Account account) throws Exception {
        // Either condition rejects the login with a plain Exception, which handle reports through
        // its final catch.
        if(!account.isEnabled() || account.isExpired())
            throw new Exception(stringTable[33]);
    }

    private void assertLoginAllowed(Account account, String password) throws Request.RequestException {
        // The posted request's result is not read; only an exception from post stops the login
        // here.
        domain.post(new LoginAllowedRequest(account, password));
    }

    private Group getGroup(Account account) throws Request.RequestException {
        // The group is found by the name stored on the account.
        return domain.post(new GroupRequest(account.getGroupName())).getGroup();
    }

    private void logInstanceCreated() {
        if (logger.isLoggable(Level.INFO)) {
            String message = String.format(stringTable[32], domain.getName());
            logger.log(Level.INFO, message);
        }
    }

    private void logEnvironment(Hashtable<Object,Object> hashtable) {
        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, stringTable[3] + hashtable);
    }

    private void logSearching(String username, int scope) {
        if (!logger.isLoggable(Level.FINE))
            return;

        // A fixed table string stands in for the password, so the logged base DN and filter never
        // contain the user's real password.
        String UserDN = (String) Variables.authenticationFilter(LDAPTools.escapeDN(username), LDAPTools.escapeDN(stringTable[5])).evaluate(baseDN);
        String filter = (String) Variables.authenticationFilter(escapeFilter(username), escapeFilter(stringTable[5])).evaluate(filterPattern);

        // Scope is logged as its integer constant.
        String message = String.format(stringTable[4], UserDN, filter, scope);
        logger.log(Level.FINE, message);
    }

    private void logAttributeIsNull(String attribute) {
        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, String.format(stringTable[1], attribute));
    }

    private void logError(Exception e) {
        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, stringTable[0], e);
    }
    /**
     * Only a one-character input is changed here; longer input is returned as a new char array
     * with its characters unchanged.
     */
    private static char[] xorToChars(String toConvert){
        char[] result = toConvert.toCharArray();
        char xorByte;
        if(result.length == 1){
            xorByte = (char) 33;
            result[0] = (char) (result[0] ^ xorByte);
        }
        return result;
    }

    /**
     * Changes the given array in place, XORing each character with one of five keys chosen by
     * position mod 5; position 7 uses the key in case 2. The result is interned, so equal results
     * share one String instance.
     */
    private static String decodeString(char[] toDecode){
        char[] xorStrings = toDecode;
        for(int i = 0, len = xorStrings.length; i < len; i++){
            char xorByte;
            switch(i%5){
                case 0:
                    xorByte = (char) 83;
                    break;
                case 1:
                    xorByte = (char) 94;
                    break;
                case 2:
                    xorByte = (char) 9;
                    break;
                case 3:
                    xorByte = (char) 18;
                    break;
                default:
                    xorByte = (char) 33;
                    break;
            }
            xorStrings[i] = (char) (xorStrings[i] ^ xorByte);
        }
        return new String(xorStrings).intern();
    }
}
