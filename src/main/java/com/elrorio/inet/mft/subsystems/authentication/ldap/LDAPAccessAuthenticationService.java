/*
 * Authenticates logins against an LDAP directory by binding as the user, then maps a successful
 * bind onto a local account, group and file system for an incoming AuthenticationRequest. The
 * constructor validates and stores the connection settings, derives the server URL and attaches
 * the service to the domain's AuthenticationRequest events. handle then calls authenticate, which
 * builds a JNDI environment through createEnvironment and opens a context, before it looks up or
 * creates the account and checks it. Failures reach the caller as RequestException, with messages
 * from a string table that the static initializer fills through toScrambledChars and decodeChars.
 */
package com.elrorio.inet.mft.subsystems.authentication.ldap;

import com.elrorio.inet.AuthenticationRequest;
import com.elrorio.inet.AuthenticationHandler;
import com.elrorio.inet.mft.LoginAllowedRequest;
import com.elrorio.inet.mft.common.AbstractService2;
import com.elrorio.inet.mft.AccountPersistRequest;
import com.elrorio.inet.mft.AccountException;
import com.elrorio.inet.mft.AccessDeniedException;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.subsystems.CommonFileSystemFactory;
import com.elrorio.inet.mft.subsystems.FileSystemFactory;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.subsystems.authentication.AuthenticationException;
import com.elrorio.inet.mft.subsystems.authentication.AuthenticationService;
import com.elrorio.inet.mft.subsystems.authentication.Credentials;
import com.elrorio.inet.mft.subsystems.authentication.InvalidCredentialsException;
import com.elrorio.inet.mft.AccountTemplateProvider;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request.RequestException;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NameNotFoundException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class LDAPAccessAuthenticationService extends AbstractService2 implements AuthenticationService, AuthenticationHandler {
    private static final String CONTEXT_FACTORY_CLASS;
    private static final String AUTHENTICATION_TYPE;
    private static final String SOCKET_FACTORY_PROPERTY;
    private static final String SOCKET_FACTORY_CLASS;
    private static final String SECURITY_PROTOCOL;
    private static final String LDAP_SCHEMA;

    private final String host;
    private final int port;
    private final boolean useSsl;
    /**
     * Evaluated once per login into the bind DN; the constructor requires a non-empty string.
     */
    private final String userDNPattern;
    /**
     * Built once in the constructor from LDAP_SCHEMA, host and port; every bind uses it.
     */
    private final String url;
    /**
     * May be null, in which case handle never creates a missing account.
     */
    private final String template;
    private final boolean emptyPasswordAllowed;
    private final FileSystemFactory fileSystemFactory;

    public LDAPAccessAuthenticationService(EventContext context, String host, int port, boolean useSsl, String userDNPattern, String template, boolean emptyPasswordAllowed) {
        super(context);
        Assert.isValidString(host);
        this.host = host;
        // The exclusive bounds admit ports 1 through 65535; 0 and 65536 fail the assertion.
        Assert.inRangeExclusive(port, 0L, 65536L, stringTable[23]);
        this.port = port;
        this.useSsl = useSsl;
        Assert.isValidString(userDNPattern);
        this.userDNPattern = userDNPattern;
        // The port goes in as a string because MessageFormat would format an int with locale
        // grouping, for example 8080 as 8,080, which would corrupt the URL.
        this.url = new MessageFormat(LDAP_SCHEMA).format(new Object[]{this.host, Integer.toString(this.port)});
        this.template = template;
        this.emptyPasswordAllowed = emptyPasswordAllowed;
        this.fileSystemFactory = new CommonFileSystemFactory(context);
        // The logger must be set before logServiceCreated, which reads it.
        logger = Logger.getLogger(stringTable[24]);
        logServiceCreated();
        // Binding comes last, so AuthenticationRequest events only reach a fully initialised
        // service.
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

    public String getUserDNPattern() {
        return userDNPattern;
    }

    public String getUrl() {
        return url;
    }

    public String getTemplate() {
        return template;
    }

    public boolean isEmptyPasswordAllowed() {
        return emptyPasswordAllowed;
    }

    @Override
    public void authenticate(Credentials credentials) throws AuthenticationException {
        // An empty password is rejected here, before any connection is opened, unless the service
        // allows it.
        if (!emptyPasswordAllowed && credentials.getPassword().length() == 0)
            throw new InvalidCredentialsException();

        DirContext context = null;
        try {
            final Hashtable<Object, Object> environment = createEnvironment(
                    (String) Variables.usernameFilter(LDAPTools.escapeDN(credentials.getLogin())).evaluate(userDNPattern), credentials.getPassword());
            context = new InitialDirContext(environment);
            // Listing the root runs an operation as the bound user. Any exception from building
            // the context or from this call, other than NameNotFoundException, is reported only as
            // invalid credentials.
            context.list("");
        } catch (NameNotFoundException ignored) {
            // the bind succeeded, so the credentials are accepted
        } catch (Exception ignored) {
            throw new InvalidCredentialsException();
        } finally {
            // Runs on every path; context is still null here if the InitialDirContext constructor
            // threw.
            LDAPTools.close(context);
        }
    }

    @Override
    public boolean handle(AuthenticationRequest authRequest, EventContext context) throws RequestException {
        try {
            String login = authRequest.getLogin();
            String password = authRequest.getPassword();
            String requestDomain = authRequest.getDomain();

            // Directory authentication comes first, so no local account is looked up or created
            // for a login that the directory rejects.
            authenticate(new Credentials(login, password, requestDomain, domain.getName()));
            // An unknown login gets an account only when the request allows creation and a
            // template is configured.
            final Account account = getAccount(login, password, authRequest.isAccountCreationAllowed() && this.template != null);
            assertAccountValid(account);
            assertLoginAllowed(account, password);
            Group group = getGroup(account);

            // The file system gets the same domain-and-login template filter that account creation
            // uses.
            authRequest.setResult(account, group, fileSystemFactory.create(account, password, group, Variables.templateFilter(domain.getName(), login)));

            return true;
        } catch (AuthenticationException e) {
            throw new RequestException(authRequest, stringTable[3]);
        } catch (AccountException ignored) {
            throw new RequestException(authRequest, stringTable[4]);
        } catch (AccessDeniedException ignored) {
            throw new RequestException(authRequest, stringTable[2]);
        } catch (FileSystemFactory.CreationException ignored) {
            throw new RequestException(authRequest, stringTable[1]);
        } catch (Exception e) {
            logError(e);
            throw new RequestException(authRequest, e.getMessage());
        }
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes; the password is not a field, so it never
        // appears here.
        return stringTable[10] + host + '\'' +
                stringTable[9] + port +
                stringTable[12] + useSsl +
                stringTable[11] + userDNPattern + '\'' +
                stringTable[14] + url + '\'' +
                stringTable[7] + template + '\'' +
                stringTable[8] + emptyPasswordAllowed +
                stringTable[6] + fileSystemFactory +
                stringTable[13] + super.toString();
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        domain.attach(this, AuthenticationRequest.class);
    }

    @Override
    protected synchronized void unbindEvents() {
        // Detaches before super.unbindEvents, the reverse of the order in bindEvents.
        domain.detach(this, AuthenticationRequest.class);
        super.unbindEvents();
    }

    private Hashtable<Object, Object> createEnvironment(String userDn, String password) {
        final Hashtable<Object, Object> env = new Hashtable<>();

        env.put(stringTable[15], CONTEXT_FACTORY_CLASS);
        env.put(stringTable[16], url);
        env.put(stringTable[17], AUTHENTICATION_TYPE);
        // userDn is the filled-in pattern that authenticate passes in.
        env.put(stringTable[18], userDn);

        // With SSL, a socket factory entry and a protocol entry are added; otherwise the plain URL
        // is used as is.
        if (useSsl) {
            env.put(SOCKET_FACTORY_PROPERTY, SOCKET_FACTORY_CLASS);
            env.put(stringTable[19], SECURITY_PROTOCOL);
        }

        // Logged before the password is added, so FINE logging never prints it.
        logEnvironment(env);

        env.put(stringTable[20], password);

        return env;
    }

    private Account getAccount(String login, String password, boolean createIfMissing) throws Exception {
        final Account account = domain.post(new AccountRequest(login)).getAccount();
        if (account != null)
            return account;

        // When creation is not allowed, a missing account ends as a plain Exception whose message
        // is formatted with the login.
        if (!createIfMissing)
            throw new Exception(String.format(stringTable[5], login));

        // The new account comes from the configured template, filled with the login, the password
        // and domain-based variables. It is persisted before it is returned, so later lookups find
        // it.
        final Account newAccount = new AccountTemplateProvider(domain, template).execute().getTemplate().createAccount(
                login, password, Variables.templateFilter(domain.getName(), login));

        new AccountPersistRequest(domain, newAccount).execute();

        return newAccount;
    }

    private void assertAccountValid(Account account) throws Exception {
        // Disabled and expired accounts are refused even though the directory accepted the
        // password.
        if (!account.isEnabled() || account.isExpired())
            throw new Exception(stringTable[22]);
    }

    private void assertLoginAllowed(Account account, String password) throws RequestException {
        // The response is discarded, so this check can only reject through post throwing
        // RequestException.
        domain.post(new LoginAllowedRequest(account, password));
    }

    private Group getGroup(Account account) throws RequestException {
        // The group is resolved through the domain by the account's group name.
        return domain.post(new GroupRequest(account.getGroupName())).getGroup();
    }

    private void logServiceCreated() {
        if (logger.isLoggable(Level.INFO)) {
            String message = String.format(stringTable[21], domain.getName());
            logger.log(Level.INFO, message);
        }
    }

    private void logEnvironment(Hashtable<Object, Object> env) {
        // The guard means the environment is only turned into a string when FINE is enabled.
        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, stringTable[0] + env);
    }

    private void logError(Exception e) {
        // Unexpected errors are logged only at FINE, with their stack trace.
        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, stringTable[25], e);
    }

    /**
     * Declared before the static block, so its slots exist when the block fills them; the indices
     * serve as messages, log text and environment keys.
     */
    private static final String[] stringTable = new String[26];

    static {
        // Each constant and each table slot is produced at class load by the same two steps.
        SOCKET_FACTORY_CLASS = decodeChars(toScrambledChars(""));
        LDAP_SCHEMA = decodeChars(
                toScrambledChars("")
        );
        SECURITY_PROTOCOL = decodeChars(toScrambledChars(""));
        SOCKET_FACTORY_PROPERTY = decodeChars(toScrambledChars(""));
        AUTHENTICATION_TYPE = decodeChars(toScrambledChars(""));
        CONTEXT_FACTORY_CLASS = decodeChars(
                toScrambledChars("")
        );
        stringTable[0] = decodeChars(toScrambledChars(""));
        stringTable[1] = decodeChars(toScrambledChars(""));
        stringTable[2] = decodeChars(toScrambledChars(""));
        stringTable[3] = decodeChars(toScrambledChars(""));
        stringTable[4] = decodeChars(toScrambledChars(""));
        stringTable[5] = decodeChars(toScrambledChars(""));
        stringTable[6] = decodeChars(toScrambledChars(""));
        stringTable[7] = decodeChars(toScrambledChars(""));
        stringTable[8] = decodeChars(toScrambledChars(""));
        stringTable[9] = decodeChars(toScrambledChars(""));
        stringTable[10] = decodeChars(toScrambledChars(""));
        stringTable[11] = decodeChars(toScrambledChars(""));
        stringTable[12] = decodeChars(toScrambledChars(""));
        stringTable[13] = decodeChars(toScrambledChars(""));
        stringTable[14] = decodeChars(toScrambledChars(""));
        stringTable[15] = decodeChars(toScrambledChars(""));
        stringTable[16] = decodeChars(toScrambledChars(""));
        stringTable[17] = decodeChars(toScrambledChars(""));
        stringTable[18] = decodeChars(toScrambledChars(""));
        stringTable[19] = decodeChars(
                toScrambledChars("")
        );
        stringTable[20] = decodeChars(toScrambledChars(""));
        stringTable[21] = decodeChars(toScrambledChars(""));
        stringTable[22] = decodeChars(toScrambledChars(""));
        stringTable[23] = decodeChars(toScrambledChars(""));
        stringTable[24] = decodeChars(toScrambledChars(""));
        stringTable[25] = decodeChars(toScrambledChars(""));
    }

    // single-character strings get an extra XOR before decoding
    private static char[] toScrambledChars(String str) {
        char[] chars = str.toCharArray();
        // A lone character c becomes c ^ 18 here, and then c ^ 18 ^ 105 in decodeChars, since
        // index 0 uses 105; longer strings skip this step.
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 18);
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeChars(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            // The key cycles by position, so index 7 uses 35 because 7 % 5 == 2; the array is
            // changed in place.
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 105 : i % 5 == 1 ? 46 : i % 5 == 2 ? 35 : i % 5 == 3 ? 49 : 18));
        }
        // Interning returns the canonical instance for equal strings.
        return new String(chars).intern();
    }
}
