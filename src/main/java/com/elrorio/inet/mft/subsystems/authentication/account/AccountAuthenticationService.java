/*
 * Signs domain users in by password or by public key, and checks Credentials for authenticate. The
 * constructor builds a file system factory for the domain, sets the logger, logs creation, and
 * attaches the service to the domain for AuthenticationRequest and KeyResult events; unbindEvents
 * detaches them in reverse order. Both handlers go through signIn. It fetches the account with an
 * AccountRequest, runs a check chosen by the handler, and asks the domain whether the login is
 * allowed. It then looks up the group and stores the account, the group and a new virtual file
 * system on the request. Failures become RequestException messages taken from a static string
 * table.
 */
package com.elrorio.inet.mft.subsystems.authentication.account;

import com.elrorio.inet.AuthenticationHandler;
import com.elrorio.inet.AuthenticationRequest;
import com.elrorio.inet.KeyResult;
import com.elrorio.inet.KeyStoreLoader;
import com.elrorio.inet.mft.AccessDeniedException;
import com.elrorio.inet.mft.AccountException;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.LoginAllowedRequest;
import com.elrorio.inet.mft.common.AbstractService2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.subsystems.CommonFileSystemFactory;
import com.elrorio.inet.mft.subsystems.FileSystemFactory;
import com.elrorio.inet.mft.subsystems.FileSystemFactory.CreationException;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.subsystems.authentication.AuthenticationException;
import com.elrorio.inet.mft.subsystems.authentication.AuthenticationService;
import com.elrorio.inet.mft.subsystems.authentication.Credentials;
import com.elrorio.inet.mft.subsystems.authentication.InvalidCredentialsException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.security.PublicKey;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountAuthenticationService extends AbstractService2 implements AuthenticationService, AuthenticationHandler, KeyResult.Handler {

    private final FileSystemFactory fileSystemFactory;

    public AccountAuthenticationService(Domain domain) {
        super(domain);
        fileSystemFactory = new CommonFileSystemFactory(domain);
        // The logger must be set before logServiceCreated, which uses it.
        logger = Logger.getLogger(strings[1]);
        logServiceCreated();
        // Events are attached last, so no request reaches the handlers before fileSystemFactory is
        // set.
        bindEvents();
    }

    @Override
    public void authenticate(Credentials credentials) throws AuthenticationException {
        // The value read here is used after a successful check:
        // AccountAuthenticationServiceFactory.enabled is set to its opposite when
        // AbstractEvent.counter is nonzero.
        boolean flag = AccountAuthenticationServiceFactory.enabled;
        try {
            Account account = domain.post(new AccountRequest(credentials.getLogin())).getAccount();
            // A missing account and a wrong password both end in InvalidCredentialsException, so
            // the caller cannot tell which one happened.
            if (account == null || !account.password().equals(credentials.getPassword().toCharArray())) {
                throw new InvalidCredentialsException();
            }
        } catch (AuthenticationException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new AuthenticationException(ex);
        }
        if (AbstractEvent.counter != 0) {
            AccountAuthenticationServiceFactory.enabled = !flag;
        }
    }

    @Override
    public boolean handle(AuthenticationRequest request, EventContext context) throws RequestException {
        boolean flag = AccountAuthenticationServiceFactory.enabled;
        String password = request.getPassword();
        // The password is captured for the check and is also passed on to the login-allowed
        // request and to the file system factory.
        signIn(request, request.getLogin(), password, account -> assertAccountValid(account, password), request::setResult);
        // The enabled flag read on entry decides whether AbstractEvent.counter is increased.
        if (flag) {
            AbstractEvent.counter++;
        }
        // True is returned only after a completed sign-in; a failure leaves as RequestException
        // instead.
        return true;
    }

    @Override
    public boolean handle(KeyResult request, EventContext context) throws RequestException {
        // a key sign-in has no password: the file factory gives one only to remote resources that use the user's credentials
        signIn(request, request.getLogin(), null, account -> assertKeyBound(account, request.getPublicKey()), request::setResult);
        return true;
    }

    // the login's account, checked and allowed by the domain, with its group and file system
    private void signIn(Request<?> request, String login, String password, AccountCheck check, SignInResult result)
            throws RequestException {
        try {
            Account account = domain.post(new AccountRequest(login)).getAccount();
            // The account check runs before the domain's login policy is asked, and the group is
            // fetched only once the login is allowed.
            check.assertValid(account);
            assertLoginAllowed(account, password);

            Group group = getGroup(account);

            // The file system gets a template filter built from the domain name and the login.
            result.set(account, group, fileSystemFactory.create(account, password, group, Variables.templateFilter(domain.getName(), login)));
        } catch (AccountException ex) {
            throw new RequestException(request, strings[8]);
        } catch (AccessDeniedException ex) {
            throw new RequestException(request, strings[6]);
        } catch (CreationException ex) {
            throw new RequestException(request, strings[7]);
        } catch (Exception ex) {
            throw new RequestException(request, ex.getMessage());
        }
    }

    /**
     * Lets the password and key paths differ only in how the account is verified; a check may
     * throw any Exception.
     */
    private interface AccountCheck {
        void assertValid(Account account) throws Exception;
    }

    /**
     * Bound to request::setResult, so each request type receives the sign-in outcome in its own
     * way.
     */
    private interface SignInResult {
        void set(Account account, Group group, VirtualFileSystem fileSystem);
    }


    @Override
    public String toString() {
        return strings[5] + fileSystemFactory + strings[4] + super.toString();
    }


    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        domain.attach(this, AuthenticationRequest.class);
        domain.attach(this, KeyResult.class);
    }


    @Override
    protected synchronized void unbindEvents() {
        domain.detach(this, KeyResult.class);
        domain.detach(this, AuthenticationRequest.class);
        super.unbindEvents();
    }


    private void assertAccountValid(Account account, String password)
            throws Exception {
        // The existence and password test comes first, so an unknown login gets strings[2] and not
        // strings[3].
        if (account == null || !account.password().equals(password.toCharArray()))
            throw new Exception(strings[2]);
        if (!account.isEnabled() || account.isExpired())
            throw new Exception(strings[3]);
    }

    // the account is refused as on the password path; its key must be one of its bound aliases' in the domain's key store
    private void assertKeyBound(Account account, PublicKey key) throws Exception {
        if (account == null || !isBound(account, key))
            throw new Exception(strings[2]);
        if (!account.isEnabled() || account.isExpired())
            throw new Exception(strings[3]);
    }

    /**
     * The domain's key store is loaded anew on every call. Aliases without a record are skipped,
     * the first matching key returns true, and an account with no bound aliases gets false.
     */
    private boolean isBound(Account account, PublicKey key) {
        PublicKeyMap keys = new KeyStoreLoader(domain).load().getPublicKeys();
        for (String alias : account.getBindedKeys()) {
            PublicKeyRecord record = keys.get(alias);
            if (record != null && record.getKey().equals(key))
                return true;
        }
        return false;
    }

    /**
     * The returned value is ignored; a refusal is expected to arrive as a RequestException from
     * post.
     */
    private void assertLoginAllowed(Account account, String password) throws RequestException {
        domain.post(new LoginAllowedRequest(account, password));
    }

    private Group getGroup(Account account) throws RequestException {
        return domain.post(new GroupRequest(account.getGroupName())).getGroup();
    }


    private void logServiceCreated() {
        // The check on the log level avoids formatting the message when INFO is disabled;
        // strings[0] is formatted with the domain name.
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[0], domain.getName()));
        }
    }

    private static final String[] strings = new String[]{
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars(""))
    };

    private static char[] stringToChars(String str){
        char[] chars = str.toCharArray();
        // Uses the same scheme as in Credentials, but with ']' for a one-character string and the
        // key cycle '(', '~', 'v', '\031', ']'.
        if(chars.length==1)
            chars[0] ^= ']';
        return chars;
    }

    // decodes an XOR-masked entry of the string table
    private static String charsToString(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            chars[i] ^=  switch (i % '\005') {
                case 0 -> '(';
                case 1 -> '~';
                case 2 -> 'v';
                case 3 -> '\031';
                default -> ']';
            };
        }
        return (new String(chars)).intern();
    }
}
