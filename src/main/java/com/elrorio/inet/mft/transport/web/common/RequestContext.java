/*
 * A per-request wrapper around HttpServletRequest. It layers local parameter overrides over the
 * request parameters. It reads and writes HttpSession attributes while holding the session's
 * monitor. It keeps the protocol Session, the AuthToken and the current sort order as session
 * attributes keyed by class name. It also derives the command name from the request path and
 * resolves localized messages for the authenticated domain and UI type. The constructor attaches
 * the request to an existing protocol Session and then stores the sort order, so the HttpSession
 * is always created or joined when an instance is built.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.SortOrderToken;
import com.elrorio.inet.mft.transport.web.tokens.Token;
import com.elrorio.inet.mft.transport.web.tokens.UiToken;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class RequestContext {
    public static int counter = 0;

    private static final String GET_METHOD;
    private static final String POST_METHOD = decodeXorString(toXorChars(""));
    private static final String ACTION_PARAM;
    private static final String PARAM_SORTED_COLUMN_INDEX;
    private static final String PARAM_SORTED_ASCENDING;
    private static final String SLASH = "";
    /**
     * Used whenever the sort column parameter is missing or not a number: column 1, ascending.
     */
    private static final Token DEFAULT_SORT_ORDER = new SortOrderToken(1, true);

    private final HttpServletRequest request;
    private final UrlPathHelper urlPathHelper;
    /**
     * Holds the overrides set through setParameter. getParameter checks this map before the
     * request.
     */
    private final Map parameters;

    static {
        GET_METHOD = decodeXorString(toXorChars(""));
        ACTION_PARAM = decodeXorString(toXorChars(""));
        PARAM_SORTED_ASCENDING = decodeXorString(toXorChars(""));
        PARAM_SORTED_COLUMN_INDEX = decodeXorString(toXorChars(""));
    }

    public RequestContext(HttpServletRequest request) {
        Assert.notNull(request);
        this.request = request;
        urlPathHelper = new UrlPathHelper(this.request);
        parameters = new HashMap();
        initSessionConnection();
        initSortOrder();
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    /**
     * getSession() with no arguments creates an HttpSession if the request has none. Synchronizing
     * on it serializes attribute access between concurrent requests of the same session.
     */
    public Object getHttpSessionAttribute(String name) {
        HttpSession session = request.getSession();
        synchronized (session) {
            return session.getAttribute(name);
        }
    }

    public void setHttpSessionAttribute(String name, Object value) {
        HttpSession session = request.getSession();
        synchronized (session) {
            session.setAttribute(name, value);
        }
    }

    public void removeHttpSessionAttribute(String name) {
        HttpSession session = request.getSession();
        synchronized (session) {
            session.removeAttribute(name);
        }
    }

    public Session getSession() {
        HttpSession session = request.getSession();
        synchronized (session) {
            return (Session) session.getAttribute(Session.class.getName());
        }
    }

    public void setSession(Session session) {
        Assert.notNull(session);
        setHttpSessionAttribute(Session.class.getName(), session);
    }

    /**
     * Closes the protocol Session before removing it from the HttpSession. When there is no
     * Session, nothing happens.
     */
    public void closeSession() {
        Session session = getSession();
        if (session != null) {
            session.close();
            removeHttpSessionAttribute(Session.class.getName());
        }
    }

    /**
     * The command name is the part of the request path before the first SLASH. When that part is
     * empty, the action parameter is used instead, and an empty string is returned if that
     * parameter is also absent.
     */
    public String getCommandName() {
        String path = urlPathHelper.lookupPathForRequest();
        String prefix = "";
        if (path.startsWith(prefix)) {
            path = path.substring(prefix.length());
        }
        int sl = path.indexOf(SLASH);
        if (sl != -1) {
            path = path.substring(0, sl);
        }
        if (path.length() == 0) {
            String defaultCommand = getParameter(ACTION_PARAM);
            return defaultCommand != null ? defaultCommand : path;
        }
        return path;
    }

    public String getContextPath() {
        return urlPathHelper.getContextPath();
    }

    /**
     * A value set with setParameter wins over the request's own parameter. getParameters below
     * reads only the request and ignores these overrides.
     */
    public String getParameter(String name) {
        String val = (String) parameters.get(name);
        return val != null ? val : getRequest().getParameter(name);
    }

    public void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    public String[] getParameters(String name) {
        return getRequest().getParameterValues(name);
    }

    public String getMessage(String key) {
        return getDomainResources().getProperty(key);
    }

    /**
     * The pattern comes from the domain resources. For example, a pattern "{0} files" with the
     * argument 3 formats to "3 files".
     */
    public String getMessage(String key, Object... args) {
        String messageFormat = getMessage(key);
        MessageFormat format = new MessageFormat(messageFormat);
        return format.format(args);
    }

    public boolean isGetMethod() {
        return GET_METHOD.equalsIgnoreCase(request.getMethod());
    }

    public boolean isPostMethod() {
        return POST_METHOD.equalsIgnoreCase(request.getMethod());
    }

    /**
     * Both an AuthToken and a UiToken must be in the HttpSession. If either is missing, an empty
     * TaggedProperties is returned, and getMessage then yields null.
     */
    public TaggedProperties getDomainResources() {
        AuthToken auth = getAuthentication();
        UiToken uiType = (UiToken) getHttpSessionAttribute(UiToken.class.getName());
        return (auth != null && uiType != null) ? getDomainResources(auth.getDomain(), uiType.isAppletUi()) : new TaggedProperties();
    }

    /**
     * Fires a GetDomainResourcesRequest on the application's event context, using the request
     * locale, and returns the resources it produces.
     */
    public TaggedProperties getDomainResources(String domain, boolean isAppletUi) {
        EventContext ctx = WebTools.getWebAppContext(request).getApplicationContext();
        return new GetDomainResourcesRequest(ctx, domain, request.getLocale(), isAppletUi).fire().getResources();
    }

    public AuthToken getAuthentication() {
        return (AuthToken) getHttpSessionAttribute(AuthToken.class.getName());
    }

    public void setAuthentication(AuthToken authToken) {
        setHttpSessionAttribute(AuthToken.class.getName(), authToken);
    }

    /**
     * Gives an existing protocol Session a new WebConnection built from the current request, so
     * the Session works against the request being served. If there is no Session yet, nothing is
     * attached.
     */
    private void initSessionConnection() {
        Session session = getSession();
        if (session != null) {
            session.setConnection(new WebConnection(request, null, null));
        }
    }

    /**
     * String.valueOf turns a missing parameter into "null", and parseInt then throws
     * NumberFormatException, which selects the default. Boolean.valueOf is true only for "true" in
     * any case. For example, a column "3" with no ascending parameter gives SortOrderToken(3,
     * false). The token is written to the HttpSession on every request, replacing the previous
     * one.
     */
    private void initSortOrder() {
        Token token;
        try {
            int columnIndex = Integer.parseInt(String.valueOf(getParameter(PARAM_SORTED_COLUMN_INDEX)));
            boolean isAscending = Boolean.valueOf(String.valueOf(getParameter(PARAM_SORTED_ASCENDING))).booleanValue();
            token = new SortOrderToken(columnIndex, isAscending);
        } catch (NumberFormatException e) {
            token = DEFAULT_SORT_ORDER;
        }
        setHttpSessionAttribute(SortOrderToken.class.getName(), token);
    }

    /**
     * A one-character input has its char XORed with 0x27. Other inputs pass through unchanged.
     */
    private static char[] toXorChars(String var) {
        char[] buffer = var.toCharArray();
        if (buffer.length == 1) buffer[0] ^= 0x27;
        return buffer;
    }

    // Decodes an obfuscated string constant with a repeating 5-value XOR key.
    private static String decodeXorString(char[] var) {
        int var_length = var.length;
        char[] charArray3 = var;
        for (int var_index = 0; var_length > var_index; var_index++) {
            char[] var_array = charArray3;
            int index = var_index;
            char result = var_array[index];
            int var_value;
            // Each char is XORed with one of five key values, chosen by its index modulo 5, and
            // the interned result is returned.
            switch (var_index % 5) {
                case 0:
                    var_value = 41;
                    break;
                case 1:
                    var_value = 57;
                    break;
                case 2:
                    var_value = 34;
                    break;
                case 3:
                    var_value = 96;
                    break;
                default:
                    var_value = 39;
                    break;
            }
            result = (char) (result ^ var_value);
            var_array[index] = result;
        }
        return new String(charArray3).intern();
    }
}
