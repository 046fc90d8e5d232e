/*
 * An event for one web request that wraps the servlet request and response in a RequestContext and
 * ResponseContext, both built once at construction. Login data, the continue path and the UI type
 * are read from request parameters on each call. The domain falls back to the authentication token
 * and the UI type to a session attribute. fire runs the handlers, each receiving the event through
 * accept, and then asserts that the event was handled.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.UiToken;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebRequest
extends AbstractEvent {
    private static final String DOMAIN_PARAM;
    private static final String LOGIN_PARAM;
    private static final String PASSWORD_PARAM;
    private static final String CONTINUE_PARAM;
    private static final String UI_PARAM;
    private static final String UI_VALUE_APPLET;
    private final HttpServletRequest request;
    private final RequestContext requestContext;
    private final HttpServletResponse response;
    private final ResponseContext responseContext;
    private static final String httpScheme;

    public WebRequest(EventContext context, HttpServletRequest request, HttpServletResponse response) {
        super(context);
        Assert.notNull(request);
        this.request = request;
        // The contexts are built once per event, so every handler sees the same RequestContext and
        // ResponseContext.
        this.requestContext = new RequestContext(this.request);
        Assert.notNull(response);
        this.response = response;
        this.responseContext = new ResponseContext(this.response);
    }

    public HttpServletRequest getRequest() {
        return this.request;
    }

    public RequestContext getRequestContext() {
        return this.requestContext;
    }

    public HttpServletResponse getResponse() {
        return this.response;
    }

    public ResponseContext getResponseContext() {
        return this.responseContext;
    }

    /**
     * A shortcut to the result held by the response context.
     */
    public ResponseResult getResponseResult() {
        return this.responseContext.getResult();
    }

    public String getDomain() {
        // A domain parameter takes precedence over the authentication token. With neither present,
        // the result is null.
        String domain = this.requestContext.getParameter(DOMAIN_PARAM);
        if (domain != null) {
            return domain;
        }
        AuthToken authToken = this.requestContext.getAuthentication();
        return authToken != null ? authToken.getDomain() : null;
    }

    public String getLogin() {
        // Unlike getPassword, this returns null when the parameter is absent.
        return this.requestContext.getParameter(LOGIN_PARAM);
    }

    public String getPassword() {
        String password = this.requestContext.getParameter(PASSWORD_PARAM);
        // Never null: a missing parameter becomes an empty string.
        return password != null ? password : "";
    }

    public String getContinuePath() {
        return this.requestContext.getParameter(CONTINUE_PARAM);
    }

    public String getUiType() {
        return this.requestContext.getParameter(UI_PARAM);
    }

    public boolean isAppletUi() {
        String uiParam = this.getUiType();
        // An explicit UI parameter decides on its own, even when a UiToken is stored in the
        // session.
        if (uiParam != null) {
            return UI_VALUE_APPLET.equals(uiParam);
        }
        // getSession() with no arguments creates a session when none exists, so this fallback can
        // start one. The token is looked up under UiToken's class name.
        UiToken ui = (UiToken)this.request.getSession().getAttribute(UiToken.class.getName());
        // With no stored token, the request is not treated as the applet UI.
        return ui != null && ui.isAppletUi();
    }

    public boolean isHttpScheme() {
        // Compares the request's scheme with httpScheme on each call, ignoring case. A null scheme
        // gives false.
        return httpScheme.equalsIgnoreCase(this.request.getScheme());
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public WebRequest fire() throws Exception {
        // Handlers run before the handled check, and fire returns this so calls can be chained.
        this.iterateHandlers();
        this.assertHandled();
        return this;
    }

    /**
     * Registered handlers must implement WebRequest.Handler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((WebRequest.Handler)handler).handle(this);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 82);
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-char XOR key.
    private static String xorDecode(char[] chars) {
        char i;
        int n = chars.length;
        for (int i2 = 0; i2 < n; ++i2) {
            int n2 = i2;
            i = chars[n2];
            int n3 = i2 % 5;
            int n4 = 82;
            while (true) {
                switch (n3) {
                    case 0: {
                        n4 = 87;
                        break;
                    }
                    case 1: {
                        n4 = 93;
                        break;
                    }
                    case 2: {
                        n4 = 121;
                        break;
                    }
                    case 3: {
                        n4 = 104;
                        break;
                    }
                }
                break;
            }
            chars[n2] = (char)(i ^ n4);
        }
        return new String(chars).intern();
    }

    static {
        httpScheme = WebRequest.xorDecode(WebRequest.toXorChars(""));
        CONTINUE_PARAM = WebRequest.xorDecode(WebRequest.toXorChars(""));
        DOMAIN_PARAM = WebRequest.xorDecode(WebRequest.toXorChars(""));
        UI_VALUE_APPLET = WebRequest.xorDecode(WebRequest.toXorChars(""));
        PASSWORD_PARAM = WebRequest.xorDecode(WebRequest.toXorChars(""));
        UI_PARAM = WebRequest.xorDecode(WebRequest.toXorChars(""));
        LOGIN_PARAM = WebRequest.xorDecode(WebRequest.toXorChars(""));
    }

    public interface Handler extends EventHandler {
        void handle(WebRequest message);
    }
}
