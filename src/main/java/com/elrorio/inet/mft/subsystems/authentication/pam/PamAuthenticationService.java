/*
 * Authenticates logins against PAM and turns a successful check into an account, group and file
 * system for the domain. The constructor sets the Pam logger level from the debug flag, creates a
 * CommonFileSystemFactory and attaches this service to AuthenticationRequest events on the domain.
 * handle verifies the password through authenticate and then finds or creates the account from the
 * template. It checks that the account is enabled, unexpired and allowed to log in, looks up its
 * group and sets all three on the request. Each failure becomes a Request.RequestException with a
 * message chosen by the exception type.
 */
package com.elrorio.inet.mft.subsystems.authentication.pam;

import com.elrorio.inet.AuthenticationHandler;
import com.elrorio.inet.AuthenticationRequest;
import com.elrorio.inet.mft.AccessDeniedException;
import com.elrorio.inet.mft.AccountException;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.AccountPersistRequest;
import com.elrorio.inet.mft.AccountTemplateProvider;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.LoginAllowedRequest;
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
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.jpam.Pam;

public class PamAuthenticationService extends AbstractService2 
        implements AuthenticationService, AuthenticationHandler {
    
    /**
     * Name of the account template used to create missing accounts; null turns creation off in
     * handle.
     */
    private final String template;
    private final boolean debugEnabled;
    private final Pam pam;
    private final FileSystemFactory fileSystemFactory;

    private final static String[] strings = {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    public PamAuthenticationService(Domain domain, String template, boolean debug) {
        super(domain);

        this.template = template;
        this.debugEnabled = debug;
        this.pam = new Pam();
        
        setupPamLoggingLevel();

        fileSystemFactory = new CommonFileSystemFactory(domain);

        logServiceCreated();
        // bindEvents runs last, so pam and fileSystemFactory are set before any request arrives.
        bindEvents();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isStarted()
    {
      return false;
    }

    /** {@inheritDoc} */
    @Override
    public void dispose() {
    }

    public String getTemplate() {
        return template;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    /** {@inheritDoc} */
    public void authenticate(Credentials credentials) throws AuthenticationException {
        try {
            // PAM sees only the login and the password; the two domain names in Credentials are
            // not passed to it.
            if (!pam.authenticateSuccessful(credentials.getLogin(),
                    credentials.getPassword())) {
                throw new InvalidCredentialsException();
            }
        } catch (AuthenticationException e) {
            // AuthenticationException is rethrown unchanged so its type reaches handle. Any other
            // exception from the PAM call is wrapped in an AuthenticationException.
            throw e;
        } catch (Exception e) {
            throw new AuthenticationException(e);
        }
    }
    
    /** {@inheritDoc} */
    public boolean handle(AuthenticationRequest request, 
                          EventContext context) throws Request.RequestException 
    {
        try {
            String login = request.getLogin();
            String password = request.getPassword();
            String domain = request.getDomain();

            // The Credentials carry the requested domain and this service's own domain name.
            authenticate(new Credentials(
                    login,
                    password,
                    domain,
                    this.domain.getName()
            ));

            Account account = getAccount(
                    login, password,
                    request.isAccountCreationAllowed() && template != null
            );

            // The order matters: the account must exist and be valid before the login check posts
            // its request, and the group is looked up only after both checks pass.
            assertAccountValid(account);
            assertLoginAllowed(account, password);

            Group group = getGroup(account);
            request.setResult(
                    account, group,
                    fileSystemFactory.create(account, password, group,
                            Variables.templateFilter(this.domain.getName(), login)
                    )
            );
        } catch (AuthenticationException e) {
            // The specific catches come before the general Exception catch, which would otherwise
            // take these exceptions. Each one maps to its own fixed message.
            throw new Request.RequestException(
                    request,
                    strings[6]
            );
        } catch (AccountException e) {
            throw new Request.RequestException(request,
                    strings[4]
            );
        } catch (AccessDeniedException e) {
            throw new Request.RequestException(request,
                    strings[5]
            );
        } catch (FileSystemFactory.CreationException e) {
            throw new Request.RequestException(request,
                    strings[3]);
        } catch (Exception e) {
            // Reached by plain Exceptions such as those from assertAccountValid and getAccount.
            // They are logged at FINE and rethrown with their original message.
            logError(e);
            throw new Request.RequestException(request, e.getMessage());
        }
        // true is returned only after the result has been set; every failure leaves by throwing.
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return strings[9];
    }

    /** {@inheritDoc} */
    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        // Attached after super.bindEvents and detached before super.unbindEvents, so the two
        // methods run in reverse order.
        domain.attach(this, AuthenticationRequest.class);
    }

    /** {@inheritDoc} */
    @Override
    protected synchronized void unbindEvents() {
        domain.detach(this, AuthenticationRequest.class);
        super.unbindEvents();
    }

    private void setupPamLoggingLevel() {
        // The Pam class logger gets FINE when debug is on and WARNING otherwise.
        Logger.getLogger(Pam.class.getName()).setLevel(
                debugEnabled ? Level.FINE : Level.WARNING);
    }
    
    private void assertAccountValid(Account account) throws Exception {
        // A disabled account and an expired account both fail with the same plain Exception.
        if (!account.isEnabled() || account.isExpired()) {
            throw new Exception(strings[7]);
        }
    }
    
    private void assertLoginAllowed(Account account, String password)
            throws Request.RequestException {
        // The post's return value is unused, so only an exception thrown by post stops the login.
        domain.post(
                new LoginAllowedRequest(account, password)
        );
    }

    private Group getGroup(Account account) throws Request.RequestException {
        return domain.post(new GroupRequest(account.getGroupName())).getGroup();
    }

    private Account getAccount(String login, String password, boolean createAllowed)
            throws Exception {
        Account account = domain.post(new AccountRequest(login)).getAccount();
        if (null != account) {
            // An existing account is returned even when creation is not allowed.
            return account;
        }

        if (!createAllowed) {
            throw new Exception(strings[1]+ login + strings[2]);
        }

        // A new account is built from the template with the password and the template filter for
        // this domain and login. It is persisted before it is returned.
        Account result = new AccountTemplateProvider(domain, template).execute().getTemplate()
                .createAccount(login, password, Variables.templateFilter(domain.getName(), login));

        new AccountPersistRequest(domain, result).execute();
                
        return result;
    }

    private void logServiceCreated() {
        // The isLoggable guard skips String.format when INFO is off.
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[8], domain.getName()));
        }
    }

    private void logError(Exception e) {
        if (logger.isLoggable(Level.FINE)) {
            // The exception is logged only at FINE, so at coarser levels handle's general failures
            // leave no entry from here.
            logger.log(Level.FINE, strings[0], e);
        }
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepareChars(String value)
    {
      char[] chars = value.toCharArray();
      int length = chars.length;
      if (length == 1) {
        // Only a one-character input is changed here; longer values pass through unchanged.
        chars[0] = ((char)(0x62 ^ chars[0]));
      }
      return chars;
    }

    // XORs every char with a key cycling over five values.
    private static String decodeString(char[] chars)
    {
      int length = chars.length;
      for (int i = 0; length > i; i++)
      {
        char current = chars[i];
        int key;
        switch (i % 5)
        {
        case 0:
          key = 126;
          break;
        case 1:
          key = 113;
          break;
        case 2:
          key = 78;
          break;
        case 3:
          key = 93;
          break;
        default:
          key = 98;
        }

        // The passed array is overwritten in place before it is interned.
        chars[i] = ((char)(current ^ key));
      }
      return new String(chars).intern();
    }
}
