/*
 * Authentication service that checks a login against a Windows host over NTLM and, when reached
 * through the event system, turns a successful check into an account, a group and a file system
 * for the session. The constructor attaches the object to the event context for
 * AuthenticationRequest. handle then runs authenticate, looks up or creates the account, validates
 * it, posts LoginAllowedRequest and GroupRequest, and stores the results on the request. Each
 * known failure kind becomes a RequestException with a message from the strings table;
 * unbindEvents detaches the handler again.
 */
package com.elrorio.inet.mft.subsystems.authentication.ntlm;

import com.elrorio.inet.AuthenticationHandler;
import com.elrorio.inet.AuthenticationRequest;
import com.elrorio.inet.mft.AccessDeniedException;
import com.elrorio.inet.mft.AccountPersistRequest;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.AccountTemplateProvider;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.LoginAllowedRequest;
import com.elrorio.inet.LoginDeniedException;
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
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request.RequestException;

import java.util.logging.Level;

import jcifs.UniAddress;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbSession;

public class NtlmService extends AbstractService2 implements AuthenticationService, AuthenticationHandler {

    private final String host;
    private final String windowsDomain;
    private final String template;
    /**
     * One factory per service instance, created from the same event context and used for every
     * successful request.
     */
    private final FileSystemFactory fileSystemFactory;

    private static final String[] strings = new String[] {
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),};

    /**
     * Host and domain must pass Assert.isValidString; template may be null, which turns off
     * automatic account creation in handle. bindEvents runs last, so the handler is attached only
     * after every field is set.
     */
    public NtlmService(EventContext eventContext, String host, String windowsDomain, String template) {
        super(eventContext);
        Assert.isValidString(host);
        this.host = host;
        Assert.isValidString(windowsDomain);
        this.windowsDomain = windowsDomain;
        this.template = template;
        fileSystemFactory = new CommonFileSystemFactory(eventContext);
        logServiceCreated();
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
     * Logs on to an SMB session at the host with the domain, login and password. Any exception,
     * whether the host name cannot be resolved or the logon is refused, becomes
     * InvalidCredentialsException, so callers cannot tell a network failure from a wrong password.
     */
    @Override
    public void authenticate(Credentials credentials) throws AuthenticationException {
        try {
            SmbSession.logon(
                    UniAddress.getByName(host),
                    new NtlmPasswordAuthentication(
                            windowsDomain, credentials.getLogin(), credentials.getPassword()));
        } catch (Exception e) {
            throw new InvalidCredentialsException();
        }
    }

    /**
     * Works in a fixed order: credentials, then account lookup or creation, the enabled and
     * expired check, the login-allowed request, the group lookup, and only then the file system. A
     * step that throws stops all later ones and leaves the request without a result; on success it
     * returns true.
     */
    @Override
    public boolean handle(final AuthenticationRequest req, EventContext eventContext) throws RequestException {
        boolean flag = NtlmServiceDescriptor.controlFlag;
        try {

            String login = req.getLogin();
            String clientType = req.getPassword();
            String accessLevel = req.getDomain();
            authenticate(new Credentials(login, clientType, accessLevel, this.eventContext.getName()));
            // Creation is permitted only when the request allows it and a template is configured.
            // Otherwise a missing account makes getAccount throw a plain Exception.
            Account account = getAccount(login, clientType, req.isAccountCreationAllowed() && template != null);
            assertAccountValid(account);
            assertLoginAllowed(account, clientType);
            Group group = getGroup(account);
            req.setResult(
                    account,
                    group,
                    fileSystemFactory.create(account, clientType, group, Variables.templateFilter(this.eventContext.getName(), login)));
        } catch (AuthenticationException e) {
            throw new RequestException(req, strings[5]);
        } catch (LoginDeniedException e) {
            throw new RequestException(req, strings[2]);
        } catch (AccessDeniedException e) {
            throw new RequestException(req, strings[4]);
        } catch (FileSystemFactory.CreationException e) {
            throw new RequestException(req, strings[3]);
        } catch (Exception e) {
            // Only exceptions not matched by the earlier catches reach here and are logged at
            // FINE. This includes the plain Exceptions from assertAccountValid and getAccount,
            // whose messages are passed on to the caller.
            logError(e);
            throw new RequestException(req, e.getMessage());
        }
        if (AbstractEvent.controlCounter != 0) {
            flag = !flag;
            NtlmServiceDescriptor.controlFlag = flag;
        }
        return true;
    }

    public String getHost() {
        return host;
    }

    public String getWindowsDomain() {
        return windowsDomain;
    }

    public String getTemplate() {
        return template;
    }

    @Override
    public String toString() {
        // Each value is followed by a closing quote and the superclass text comes last; a null
        // template prints as null.
        return strings[10]
                + host + '\'' +
                strings[8] + windowsDomain + '\'' +
                strings[11] + template + '\'' +
                strings[9] + super.toString();
    }

    /**
     * The superclass binding runs first, then the attachment for AuthenticationRequest;
     * unbindEvents undoes the same steps in reverse order. Both are synchronized on the instance.
     */
    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        eventContext.attach(this, AuthenticationRequest.class);
    }

    @Override
    protected synchronized void unbindEvents() {
        eventContext.detach(this, AuthenticationRequest.class);
        super.unbindEvents();
    }

    /**
     * A disabled or expired account is rejected with a plain Exception, which handle reports
     * through its final catch.
     */
    private void assertAccountValid(Account account) throws Exception {
        if (!account.isEnabled() || account.isExpired()) {
            throw new Exception(strings[1]);
        }
    }

    /**
     * The posted request's result is discarded, so this check can stop handle only through an
     * exception thrown out of post.
     */
    private void assertLoginAllowed(Account account, String clientType) throws RequestException {
        eventContext.post(new LoginAllowedRequest(account, clientType));
    }

    private Group getGroup(Account account) throws RequestException {
        GroupRequest request = new GroupRequest(account.getGroupName());
        return eventContext.post(request).getGroup();
    }

    /**
     * Returns the account when the AccountRequest finds one. Otherwise, if allowAutoCreate is set,
     * it loads the configured template and creates the account from it with the login and the
     * template-filter variables, then persists it with AccountPersistRequest and returns it.
     * Without permission it throws an Exception whose message is formatted with the login.
     */
    private Account getAccount(String login, String clientType, boolean allowAutoCreate) throws Exception {
        AccountRequest request = new AccountRequest(login);
        Account account = eventContext.post(request).getAccount();
        if (account != null) {
            return account;
        }
        if (!allowAutoCreate) {
            throw new Exception(String.format(strings[7], login));
        }
        AccountTemplateProvider accountFactory =
                new AccountTemplateProvider(eventContext, template);
        account = accountFactory.execute().getTemplate().createAccount(login, clientType, Variables.templateFilter(eventContext.getName(), login));
        new AccountPersistRequest(eventContext, account).execute();
        return account;
    }

    /**
     * isLoggable is checked first so the message is only formatted when INFO is enabled.
     */
    private void logServiceCreated() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[0], eventContext.getName()));
        }
    }

    /**
     * Logs the exception with its stack at FINE only.
     */
    private void logError(Exception e) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, strings[6],e);
        }
    }

    /**
     * Same shape as in the other classes: only a one-character string is XORed, here with 118.
     */
    private static char[] toXorChars(String s) {
        char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            charArray[0] = (char) (charArray[0] ^ 118);
        }
        return charArray;
    }

    /**
     * Same per-position XOR as elsewhere, with keys 87, 61, 117, 55 and 118 for index mod 5,
     * followed by interning.
     */
    private static String decode(char[] charArray) {

        for (int i = 0, charArrayLength = charArray.length; i < charArrayLength; i++) {
            char sChar = charArray[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 118;
                    break;
            }
            charArray[i] = (char) (sChar ^ key);
        }
        return new String(charArray).intern();    }
}
