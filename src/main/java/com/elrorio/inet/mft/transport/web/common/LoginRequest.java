/*
 * Wraps the servlet request and response of a WebRequest for the login step. It creates a
 * RequestContext and a ResponseContext, whose constructors do their own setup, and reads the login
 * form fields through RequestContext.getParameter. Any value set earlier with setParameter on that
 * context overrides the raw request parameter. The parameter names are decoded once in the static
 * initializer.
 */
package com.elrorio.inet.mft.transport.web.common;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginRequest {

    private final static String APPLET_UI = decodeXorString(toXorChars(""));

    private static final String UI_PARAM;
    private static final String PASSWORD_PARAM;
    private static final String LOGIN_PARAM;
    private static final String URL_PARAM;
    private static final String DOMAIN_PARAM;

    private final RequestContext requestContext;
    private final ResponseContext responseContext;

    static {
        PASSWORD_PARAM = decodeXorString(toXorChars(""));
        UI_PARAM = decodeXorString(toXorChars(""));
        URL_PARAM = decodeXorString(toXorChars(""));
        DOMAIN_PARAM = decodeXorString(toXorChars(""));
        LOGIN_PARAM = decodeXorString(toXorChars(""));
    }

    /**
     * A RequestContext is built for each LoginRequest. Its constructor touches the HttpSession and
     * stores the sort order there, so creating a LoginRequest has that side effect.
     */
    public LoginRequest(WebRequest request) {
        requestContext = new RequestContext(request.getRequest());
        responseContext = new ResponseContext(request.getResponse());
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    public HttpServletRequest getRequest() {
        return requestContext.getRequest();
    }

    public ResponseContext getResponseContext() {
        return responseContext;
    }

    public HttpServletResponse getResponse() {
        return responseContext.getResponse();
    }

    public ResponseResult getResponseResult() {
        return responseContext.getResult();
    }

    public String getDomain() {
        return requestContext.getParameter(DOMAIN_PARAM);
    }

    public String getLogin() {
        return requestContext.getParameter(LOGIN_PARAM);
    }

    public String getPassword() {
        // A missing password becomes an empty string, so callers never get null here. The domain,
        // login, UI type and URL getters can still return null.
        String result = requestContext.getParameter(PASSWORD_PARAM);
        return result != null ? result : "";
    }

    public String getUiType() {
        return requestContext.getParameter(UI_PARAM);
    }

    /**
     * Calling equals on the constant means a missing UI parameter gives false rather than an
     * exception.
     */
    public boolean isAppletUi() {
        return APPLET_UI.equals(getUiType());
    }

    public String getUrl() {
        return requestContext.getParameter(URL_PARAM);
    }

    /**
     * A one-character input has its char XORed with 0x5e. Other inputs pass through unchanged.
     */
    private static char[] toXorChars(String var) {
        char[] buffer = var.toCharArray();
        if (buffer.length == 1) buffer[0] ^= 0x5e;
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
            // Each char is XORed with one of five key values, picked by its index modulo 5, and
            // replaced in the same array.
            switch (var_index % 5) {
                case 0:
                    var_value = 23;
                    break;
                case 1:
                    var_value = 73;
                    break;
                case 2:
                    var_value = 80;
                    break;
                case 3:
                    var_value = 12;
                    break;
                default:
                    var_value = 94;
                    break;
            }
            result = (char) (result ^ var_value);
            var_array[index] = result;
        }
        return new String(charArray3).intern();
    }
}
