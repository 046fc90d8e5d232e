/*
 * Authenticates login requests posted to a domain by handing the password check to a pluggable
 * implementation object, then resolving and checking the account and building the session result.
 * The constructor binds the service to AuthenticationRequest events, so handle runs for each
 * request. A request goes through authenticate, then getAccount (which can create the account from
 * a template), then the enabled/expiry and login-allowed checks, then group lookup and file system
 * creation. A failure at each stage becomes a RequestException with a fixed message.
 */
package com.elrorio.inet.mft.subsystems.authentication.custom;

import com.elrorio.inet.AuthenticationHandler;
import com.elrorio.inet.AuthenticationRequest;
import com.elrorio.inet.mft.AccountPersistRequest;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.AccountTemplateProvider;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.LoginDeniedException;
import com.elrorio.inet.mft.LoginAllowedRequest;
import com.elrorio.inet.mft.LoginRestrictedException;
import com.elrorio.inet.mft.authentication.Authentication;
import com.elrorio.inet.mft.common.AbstractService2;
import com.elrorio.inet.mft.common.DomainContext;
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
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CustomAuthenticationService extends AbstractService2 implements AuthenticationService, AuthenticationHandler {

    /**
     * Built at class initialization, with each entry passed through toXorChars and then
     * decodeString. Indexes are used below as the logger name, log messages, String.format
     * patterns and RequestException messages, so reordering entries changes which text each use
     * gets.
     */
    private static final String[] encodedStrings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };


    /**
     * Name of the account template used for auto-provisioning; null turns off creating unknown
     * accounts.
     */
    private final String template;

    private final FileSystemFactory fileSystemFactory;

    /**
     * Either an Authentication or an AuthenticationService; with any other type, every
     * authenticate call fails.
     */
    private final Object implementation;

    /**
     * The implementation must be non-null. Fields and the logger are set before logServiceCreated
     * and bindEvents, because handle can run as soon as events are bound and it uses all of them.
     */
    public CustomAuthenticationService(DomainContext domainContext, Object implementation, String template) {
        super(domainContext);
        Assert.notNull(implementation);
        this.implementation = implementation;
        this.template = template;
        fileSystemFactory = new CommonFileSystemFactory(domainContext);
        logger = Logger.getLogger(encodedStrings[4]);
        logServiceCreated();
        bindEvents();
    }

    public Object getImplementation() {
        return implementation;
    }

    public String getTemplate() {
        return template;
    }

    @Override
    public void authenticate(Credentials credentials) throws AuthenticationException {
        if (implementation instanceof Authentication) {
            if (!((Authentication)implementation).perform(credentials.getLogin(), credentials.getPassword())) {
                throw new InvalidCredentialsException();
            }
        } else if (implementation instanceof AuthenticationService) {
            ((AuthenticationService)implementation).authenticate(credentials);
        } else {
            throw new AuthenticationException(encodedStrings[1] + implementation.getClass().getName());
        }
    }

    @Override
    public boolean handle(AuthenticationRequest request, EventContext context) throws Request.RequestException {
        try {
            String login = request.getLogin();
            String password = request.getPassword();
            String host = request.getDomain();
            authenticate(new Credentials(login, password, host, domain.getName()));
            // Unknown accounts are created only when the request allows it and a template is
            // configured.
            Account account = getAccount(login, password, request.isAccountCreationAllowed() && template != null);
            assertAccountValid(account);
            assertLoginAllowed(account, password);
            Group group = getGroup(account);
            request.setResult(
                    account,
                    group,
                    fileSystemFactory.create(account, password, group, Variables.templateFilter(domain.getName(), login))
            );
        } catch (AuthenticationException e) {
            throw new Request.RequestException(request, encodedStrings[10]);
        } catch (LoginDeniedException e) {
            throw new Request.RequestException(request, encodedStrings[11]);
        } catch (LoginRestrictedException e) {
            throw new Request.RequestException(request, encodedStrings[13]);
        } catch (FileSystemFactory.CreationException e) {
            throw new Request.RequestException(request, encodedStrings[12]);
        } catch (Exception e) {
            logError(e);
            throw new Request.RequestException(request, e.getMessage());
        }
        return true;
    }

    @Override
    public String toString() {
        return encodedStrings[6] + implementation + encodedStrings[8] + template + '\'' +
                encodedStrings[7] + fileSystemFactory +
                encodedStrings[5] + super.toString();
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        domain.attach(this, AuthenticationRequest.class);
    }

    @Override
    protected synchronized void unbindEvents() {
        domain.detach(this, AuthenticationRequest.class);
        super.unbindEvents();
    }    

    /**
     * Looks the account up through the domain. If there is none and autoProvision is set, a new
     * account is built from the template with the given login and password, persisted, and
     * returned as built. Otherwise an Exception is thrown with the login formatted into its
     * message.
     */
    private Account getAccount(String login, String password, boolean autoProvision) throws Exception {
        Account account = domain.post(new AccountRequest(login)).getAccount();
        if (account == null) {
            if (autoProvision) {
                // unknown account: create it from the configured account template
                Account accountTemplate = new AccountTemplateProvider(domain, template).execute().getTemplate()
                        .createAccount(login, password, Variables.templateFilter(domain.getName(), login));
                new AccountPersistRequest(domain, accountTemplate).execute();
                return accountTemplate;
            }
            throw new Exception(String.format(encodedStrings[3], login));
        }
        return account;
    }

    private void assertAccountValid(Account account) throws Exception {
        // A disabled or expired account is refused even after its password was accepted.
        if (!account.isEnabled() || account.isExpired()) {
            throw new Exception(encodedStrings[9]);
        }
    }

    private void assertLoginAllowed(Account account, String password) throws Request.RequestException {
        // The result of the post is ignored, so a refusal can only take effect as an exception
        // thrown from the post.
        domain.post(new LoginAllowedRequest(account, password));
    }

    private Group getGroup(Account account) throws Request.RequestException {
        return domain.post(new GroupRequest(account.getGroupName())).getGroup();
    }

    private void logServiceCreated() {
        if (logger.isLoggable(Level.INFO)) {
            String message = String.format(encodedStrings[2], domain.getName());
            logger.log(Level.INFO, message);
        }
    }

    private void logError(Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, encodedStrings[0], e);
        }
    }

    /**
     * XORs every char in place with a key chosen by its index modulo 5, so the keys repeat every
     * five chars: indexes 0 and 5 use 61, index 3 uses 122 and index 4 uses 1. The result is
     * interned.
     */
    private static String decodeString(char[] string) {
        for (int i = 0, length = string.length; i < length; ++i) {
            char c = (char)(i % 5);
            int k = c == 0 ? 61 : c == 1 ? 67 : c == 2 ? 55 : c == 3 ? 122 : 1;
            string[i] = (char)(string[i] ^ k);
        }
        return new String(string).intern();
    }

    /**
     * Returns a fresh array from toCharArray, so decodeString can overwrite it. A single-char
     * string is XORed with 1 first; longer strings are left unchanged.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 1;
        }
        return chars;
    }
}
