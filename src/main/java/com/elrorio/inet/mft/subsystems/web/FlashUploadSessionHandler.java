/*
 * Routes selected upload requests to an existing session by taking the session id from the request
 * URI instead of a cookie. handle acts only on the first REQUEST dispatch whose URI starts with
 * the configured url prefix and whose HTTP method matches METHOD, case ignored. For those it
 * stores the id found by getSessionId on the Jetty Request and marks it as not cookie-based. Every
 * request, matched or not, then goes on to the wrapped handler. The string constants are built at
 * class load by xorChars followed by xorDecode.
 */
package com.elrorio.inet.mft.subsystems.web;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.jetty.Handler;
import org.mortbay.jetty.HttpConnection;
import org.mortbay.jetty.Request;
import org.mortbay.jetty.servlet.SessionHandler;

public class FlashUploadSessionHandler extends SessionHandler {

    /**
     * HTTP method that handle compares case-insensitively; built once when the class loads.
     */
    private static final String METHOD = xorDecode(xorChars(""));

    /**
     * URI prefix that selects requests for URI-based session lookup; handle calls startsWith on
     * it, so it must be set before the first request arrives.
     */
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void handle(String target, HttpServletRequest request, HttpServletResponse response, int dispatch) throws IOException, ServletException {
        // Only Handler.REQUEST dispatches qualify, so forward, include and error dispatches pass
        // through without their session id being changed.
        if (dispatch == Handler.REQUEST && request.getRequestURI().startsWith(getUrl()) && request.getMethod().equalsIgnoreCase(METHOD)) {
            // The setters below exist only on Jetty's Request, so a wrapped request is replaced by
            // the request of the current connection.
            Request ownRequest = request instanceof Request ? (Request) request :
                    HttpConnection.getCurrentConnection().getRequest();
            // The id is null when the URI tail does not carry one, and the request is still marked
            // as not taken from a cookie.
            ownRequest.setRequestedSessionId(getSessionId(request));
            ownRequest.setRequestedSessionIdFromCookie(false);
        }
        // Reached for every request, whether or not the session id was rewritten.
        getHandler().handle(target, request, response, dispatch);
    }

    private String getSessionId(HttpServletRequest request) {
        String uri = request.getRequestURI();
        // Keeps only the part of the URI after the last occurrence of the separator literal.
        String requestSessionId = uri.substring(uri.lastIndexOf("") + 1);
        String fullSessionUrl = getSessionManager().getSessionURL() + "";
        String sessionId = null;
        // The tail must start with the session manager's session URL plus the suffix literal; with
        // that prefix P, a tail of P followed by abc yields abc, a tail equal to P yields null,
        // and any other tail yields null.
        if (requestSessionId.startsWith(fullSessionUrl)) {
            sessionId = requestSessionId.substring(fullSessionUrl.length());
            if (sessionId.length() == 0) {
                sessionId = null;
            }
        }
        return sessionId;
    }

    /**
     * Returns a fresh char array that xorDecode then changes in place.
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            // single-character strings are masked once more before decoding
            chars[0] ^= (char) (127 ^ 48);
        }
        return chars;
    }

    // reverses the per-position xor mask applied to the string constants
    private static String xorDecode(char[] chars) {
        final int len = chars.length;
        for (int i = 0; i < len; i++) {
            // The mask repeats every five positions, so index 0 and 5 use 54, index 1 uses 87, and
            // index 7 (7 % 5 = 2) uses 127.
            chars[i] ^= (char) (
                    (i % 5 == 0) ? 54 :
                            (i % 5 == 1) ? 87 :
                                    (i % 5 == 2) ? 127 :
                                            (i % 5 == 3) ? 92 : 79
            );
        }
        // Interning makes each decoded constant share one String instance with any equal interned
        // string.
        return new String(chars).intern();
    }
}
