/*
 * Authenticates users by opening a database connection through DBTools to the configured URL with
 * the supplied login and password, then resolves the matching account through the event context.
 * When an AuthenticationRequest arrives, handle checks the credentials and fetches the account, or
 * creates and persists it from the template when that is allowed and a template is set. It then
 * checks that the account is enabled and unexpired, posts a login-allowed check, looks up the
 * group, and hands the account, group and a newly built file system back on the request. Log and
 * error texts come from a static string table built at class load by the two XOR helpers at the
 * end.
 */
package com.elrorio.inet.mft.subsystems.authentication.db;

import com.elrorio.inet.AuthenticationHandler;
import com.elrorio.inet.AuthenticationRequest;
import com.elrorio.inet.mft.AccountPersistRequest;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.AccountTemplateProvider;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.LoginAllowedRequest;
import com.elrorio.inet.LoginDeniedException;
import com.elrorio.inet.mft.LoginRestrictedException;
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
import com.elrorio.util.DBTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DBAccessAuthenticationService extends AbstractService2 implements AuthenticationService, AuthenticationHandler {
    private final String url;
    private final String template;
    private final FileSystemFactory fileSystemFactory;

    /**
     * Built once at class initialisation. handle, toString and the log helpers read it by fixed
     * position, so reordering entries changes which text each path uses.
     */
    private static final String[] messageStrings =
            {xorToString(xorToChars("")),
                    xorToString(xorToChars("")),
                    xorToString(xorToChars("")),
                    xorToString(xorToChars("")),
                    xorToString(xorToChars("")),
                    xorToString(xorToChars("")),
                    xorToString(xorToChars("")),
                    xorToString(xorToChars("")),
                    xorToString(xorToChars("")),
                    xorToString(xorToChars("")),
                    xorToString(xorToChars("")),
                    xorToString(xorToChars("")),
                    xorToString(xorToChars(""))};

    /**
     * Rejects an invalid url via Assert. template may be null, which turns off account creation in
     * handle. bindEvents runs last, so the service is attached to AuthenticationRequest only after
     * every field and the logger are set.
     */
    public DBAccessAuthenticationService(EventContext context, String url, String template) {
        super(context);
        Assert.isValidString(url);

        this.url = url;
        this.template = template;
        fileSystemFactory = new CommonFileSystemFactory(context);
        logger = Logger.getLogger(messageStrings[7]);

        logServiceCreated();
        bindEvents();
    }

    public String getUrl() {
        return url;
    }

    public String getTemplate() {
        return template;
    }

    /**
     * Success means only that a connection could be opened with the user's own login and password,
     * and that connection is closed at once. Any exception from opening or closing, whatever its
     * cause, is reported as InvalidCredentialsException, so a database outage also looks like bad
     * credentials.
     */
    public void authenticate(Credentials credentials) throws AuthenticationException {
        try {
            DBTools.getConnection(url, credentials.getLogin(), credentials.getPassword()).close();
        } catch (Exception e) {
            throw new InvalidCredentialsException();
        }
    }

    public boolean handle(AuthenticationRequest request, EventContext eventContext) throws Request.RequestException {
        try {
            String login = request.getLogin();
            String password = request.getPassword();
            String ipAddress = request.getDomain();

            // The steps run in this order because each needs the one before it: credentials first,
            // then the account, its state, the login policy, and finally the group used to build
            // the file system. An account is created only when the request allows it and a
            // template exists.
            authenticate(new Credentials(login, password, ipAddress, this.eventContext.getName()));
            Account account = getAccount(login, password, request.isAccountCreationAllowed() && template != null);
            assertAccountValid(account);
            assertLoginAllowed(account, password);
            Group group = getGroup(account);
            request.setResult(account, group, fileSystemFactory.create(account, password, group, Variables.templateFilter(this.eventContext.getName(), login)));
            return true;
        } catch (AuthenticationException e) {
            // Each known failure type maps to its own fixed message from the table, so the caller
            // never sees the underlying exception.
            throw new Request.RequestException(request, messageStrings[3]);
        } catch (LoginDeniedException authenticationException) {
            throw new Request.RequestException(request, messageStrings[2]);
        } catch (LoginRestrictedException authenticationException) {
            throw new Request.RequestException(request, messageStrings[0]);
        } catch (FileSystemFactory.CreationException e) {
            throw new Request.RequestException(request, messageStrings[1]);
        } catch (Exception e) {
            // Anything else, including the plain exceptions thrown by assertAccountValid and
            // getAccount, is logged as a warning and rethrown with the original exception's
            // message.
            logError(e);
            throw new Request.RequestException(request, e.getMessage());
        }
    }

    @Override
    public String toString() {
        return messageStrings[8] + url + '\'' +
                messageStrings[9] + template + '\'' +
                messageStrings[10] + fileSystemFactory +
                messageStrings[11] + super.toString();
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        eventContext.attach(this, AuthenticationRequest.class);
    }

    @Override
    protected synchronized void unbindEvents() {
        // Detaches before the superclass unbinds, the reverse of bindEvents, so no
        // AuthenticationRequest reaches a service that is partly unbound.
        eventContext.detach(this, AuthenticationRequest.class);
        super.unbindEvents();
    }

    private void assertAccountValid(Account account) throws Exception {
        // A disabled account fails even when it has not expired, and an enabled account fails once
        // it has expired.
        if (!account.isEnabled() || account.isExpired()) {
            throw new Exception(messageStrings[6]);
        }
    }

    private void assertLoginAllowed(Account account, String password) throws Request.RequestException {
        // The posted request's result is not read, so only a thrown exception can stop the login
        // here.
        eventContext.post(new LoginAllowedRequest(account, password));
    }

    private Group getGroup(Account account) throws Request.RequestException {
        return eventContext.post(new GroupRequest(account.getGroupName())).getGroup();
    }

    private Account getAccount(final String login, String password, boolean templateSpecified) throws Exception {
        // An existing account is returned as stored; only an account newly built from the template
        // is persisted below.
        Account account = eventContext.post(new AccountRequest(login)).getAccount();
        if (account != null) {
            return account;
        } else {
            if (!templateSpecified) {
                throw new Exception(String.format(messageStrings[4], login));
            } else {
                // Builds the account from the named template with the user's login and password,
                // using the same template filter that handle passes to the file system factory.
                account = new AccountTemplateProvider(eventContext, template).execute().getTemplate().createAccount(
                    login, password, Variables.templateFilter(eventContext.getName(), login));
            }

            // Runs only for the template-created account. A failure here propagates to the generic
            // catch in handle.
            new AccountPersistRequest(eventContext, account).execute();
            return account;
        }
    }

    private void logServiceCreated() {
        // Checks the level first, so the message is formatted only when INFO is enabled.
        if (logger.isLoggable(Level.INFO)) {
            String message = String.format(messageStrings[12], eventContext.getName());
            logger.log(Level.INFO, message);
        }
    }

    private void logError(Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, messageStrings[5], e);
        }
    }

    // Decodes the XOR-obfuscated entries of the string table.
    private static char[] xorToChars(String toConvert) {
        // toCharArray returns a new array, so the XOR edits never touch the literal. Only a
        // one-character input gets this extra XOR with 'x'; other inputs pass through unchanged.
        char[] xored = toConvert.toCharArray();
        if (xored.length == 1) {
            xored[0] ^= 'x';
        }
        return xored;
    }

    private static String xorToString(char[] xored) {
        char[] str = xored;
        // The key cycles through five values by index mod 5. Index 0 uses 118, and index 7 gives 7
        // % 5 = 2, so it uses 83. The array is changed in place, and intern returns the pooled
        // copy of the result.
        for (int i = 0, unxoredLength = str.length; i < unxoredLength; i++)
            str[i] ^= (char) (i % 5 == 0 ? 118 : (i % 5 == 1 ? 91 : (i % 5 == 2 ? 83 : (i % 5 == 3 ? 125 : 120))));
        return new String(str).intern();
    }
}
