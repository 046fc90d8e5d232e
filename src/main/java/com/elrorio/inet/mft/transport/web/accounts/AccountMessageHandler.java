/*
 * Base for web handlers of account messages, supplying shared helpers that read and write session
 * state and query the domain. A static block decodes a managed-account key and nine strings into
 * the strings array, which supplies the logger name, session attribute names and model keys.
 * createLoginInfoModel builds a map for rendering from the request's AuthToken, the caller's flags
 * and the auto-logout token. getManagedAccount caches the account for the message's login in the
 * HTTP session until removeManagedAccount clears it. getDirectoryMonitors and getAccountQuota run
 * domain queries and keep the entries that match an account's login.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.mft.management.server.AccountsQuery;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryMonitorsQuery;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.AutoLogoutToken;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Phone;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public abstract class AccountMessageHandler implements MessageHandler {
    private static final String MANAGED_ACCOUNT_KEY;
    /**
     * This instance initializer reads strings[0] safely because static initialization finishes
     * before any instance is constructed.
     */
    protected final Logger logger = Logger.getLogger(strings[0]);
    private static final String[] strings;

    static {
        // Index 0 names the logger, 1 is the account session attribute, 2 is the show-login-info
        // attribute, and 3 to 8 are the model keys used by createLoginInfoModel.
        String[] values = new String[9];
        MANAGED_ACCOUNT_KEY = xorDecode(xorToChars(""));
        values[0] = xorDecode(xorToChars(""));
        values[1] = xorDecode(xorToChars(""));
        values[2] = xorDecode(xorToChars(""));
        values[3] = xorDecode(xorToChars(""));
        values[4] = xorDecode(xorToChars(""));
        values[5] = xorDecode(xorToChars(""));
        values[6] = xorDecode(xorToChars(""));
        values[7] = xorDecode(xorToChars(""));
        values[8] = xorDecode(xorToChars(""));
        strings = values;
    }

    protected AccountMessageHandler() {
    }

    protected Map<String, Object> createLoginInfoModel(AccountMsg accountMessage) {
        // isShowLoginInfo returns null when the attribute is unset, and auto-unboxing it into the
        // boolean parameter then throws NullPointerException.
        Boolean showLoginInfo = isShowLoginInfo(accountMessage.getSession());
        return createLoginInfoModel(accountMessage, showLoginInfo, true, false);
    }

    protected Map<String, Object> createLoginInfoModel(AccountMsg accountMessage, boolean showLoginInfo, boolean enabledRawView, boolean forceRootView) {
        boolean loopBreak = AccountMsg.loopBreak;
        Map<String, Object> model = new HashMap<>();
        // The domain and username in the model come from the request's authentication token, not
        // from the login request parameter.
        AuthToken authToken = accountMessage.getRequestContext().getAuthentication();
        model.put(strings[6], authToken.getDomain());
        model.put(strings[5], authToken.getUsername());
        model.put(strings[8], showLoginInfo);
        model.put(strings[7], enabledRawView);
        model.put(strings[4], forceRootView);
        // The value is null when the HTTP session holds no auto-logout token.
        model.put(strings[3], getAutoLogoutToken(accountMessage.getRequest()));
        if (AbstractEvent.mode != 0) {
            AccountMsg.loopBreak = !loopBreak;
        }
        return model;
    }

    private AutoLogoutToken getAutoLogoutToken(HttpServletRequest request) {
        // The token is stored under the AutoLogoutToken class name; the servlet getSession() call
        // creates an HTTP session if none exists yet.
        return (AutoLogoutToken) request.getSession().getAttribute(AutoLogoutToken.class.getName());
    }

    protected Account getAccount(Session session) {
        return (Account) session.getAttribute(strings[1]);
    }

    protected void setAccount(Account account, Session session) {
        session.setAttribute(strings[1], account);
    }

    /**
     * On a cache miss, this posts an AccountRequest for the message's login, stores new
     * Account(account) in the HTTP session and returns the fetched object. The first call
     * therefore returns a different instance from later cached calls. A RequestException yields
     * null and leaves nothing cached.
     */
    protected Account getManagedAccount(AccountMsg accountMessage) {
        try {
            RequestContext requestContext = accountMessage.getRequestContext();
            Account account = (Account) requestContext.getHttpSessionAttribute(MANAGED_ACCOUNT_KEY);
            if (account == null) {
                Domain domain = accountMessage.getDomain();
                account = domain.post(new AccountRequest(accountMessage.getLogin())).getAccount();
                requestContext.setHttpSessionAttribute(MANAGED_ACCOUNT_KEY, new Account(account));
            }
            return account;
        } catch (Request.RequestException e) {
            return null;
        }
    }

    /**
     * Clears the cached account so that the next getManagedAccount fetches it from the domain
     * again.
     */
    protected void removeManagedAccount(AccountMsg accountMessage) {
        accountMessage.getRequestContext().removeHttpSessionAttribute(MANAGED_ACCOUNT_KEY);
    }

    protected Boolean isShowLoginInfo(Session session) {
        Object showLoginInfo = session.getAttribute(strings[2]);
        // Null when the attribute was never set.
        return (Boolean) showLoginInfo;
    }

    /**
     * Fetches every monitor in the domain, then removes those owned by other logins. The copy into
     * an ArrayList is needed because the Arrays.asList view does not support iterator removal.
     */
    protected List<DirectoryMonitor> getDirectoryMonitors(Account account, Domain domain) {
        boolean loopBreak = AccountMsg.loopBreak;
        DirectoryMonitor[] monitors = new DirectoryMonitorsQuery(domain).execute().getMonitors();
        List<DirectoryMonitor> monitorList = new ArrayList<>(Arrays.asList(monitors));
        Iterator<DirectoryMonitor> monitorIterator = monitorList.iterator();
        while (monitorIterator.hasNext()) {
            DirectoryMonitor directoryMonitor = monitorIterator.next();
            // Calling equals on the login means a monitor with a null owner is removed instead of
            // throwing.
            if (!account.getLogin().equals(directoryMonitor.getOwner())) {
                monitorIterator.remove();
            }
            if (loopBreak) {
                break;
            }
        }
        return monitorList;
    }

    /**
     * Scans the domain's quota map for the entry keyed by the account's login. When no key
     * matches, it returns a new AccountTransferQuota built from the account instead of null.
     */
    protected AccountTransferQuota getAccountQuota(Account account, Domain domain) {
        boolean loopBreak = AccountMsg.loopBreak;
        Set<Map.Entry<String, AccountTransferQuota>> quotaSet = new AccountsQuery(domain.getEnclosedContext(), domain).execute().getQuotas().entrySet();
        for (Map.Entry<String, AccountTransferQuota> quota : quotaSet) {
            if (account.getLogin().equals(quota.getKey())) {
                return quota.getValue();
            }
            if (loopBreak) {
                break;
            }
        }

        return new AccountTransferQuota(account);
    }

    protected Phone getPhone(AccountMsg accountMessage) {
        // Built from three raw request parameters, any of which is null when missing from the
        // request.
        return new Phone(accountMessage.getCountryCode(), accountMessage.getPhoneNumber(), accountMessage.getPhoneExtension());
    }

    // Prepares an encoded string constant for decoding.
    private static char[] xorToChars(final String encrypted) {
        final char[] chars = encrypted.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 5);
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String xorDecode(final char[] encoded) {
        for (int i = 0, encodedLength = encoded.length; i < encodedLength; i++) {
            char encodedChar = encoded[i];
            int xorValue;
            switch (i % 5) {
                case 0:
                    xorValue = 127;
                    break;

                case 1:
                    xorValue = 127;
                    break;

                case 2:
                    xorValue = 71;
                    break;

                case 3:
                    xorValue = 16;
                    break;

                default:
                    xorValue = 5;
                    break;

            }
            encoded[i] = (char) (encodedChar ^ xorValue);
        }

        return new String(encoded).intern();
    }
}
