/*
 * An event wrapping one servlet request and response, with credentials decoded from an
 * authorization header while the event is built. fire passes the event to the registered handlers
 * through accept, which expects WebDavRequest.Handler, and then asserts that it was handled. A
 * handler marks success with setHandled. Domain, login and password are fixed at construction and
 * are all null when the header is absent.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebDavRequest
extends AbstractEvent {
    private static final String AUTHORIZATION_HEADER;
    private final HttpServletRequest request;
    private final HttpServletResponse response;
    private final String domain;
    private final String login;
    private final String password;
    private static final String credentialKey;

    public WebDavRequest(EventContext context, HttpServletRequest request, HttpServletResponse response) {
        super(context);
        Assert.notNull(request);
        this.request = request;
        Assert.notNull(response);
        this.response = response;
        // Credentials are parsed only after request is assigned, because parseCredentials reads
        // the header from this.request.
        String[] credentials = this.parseCredentials();
        this.domain = credentials[0];
        this.login = credentials[1];
        this.password = credentials[2];
    }

    public HttpServletRequest getRequest() {
        return this.request;
    }

    public HttpServletResponse getResponse() {
        return this.response;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public WebDavRequest fire() throws HandleException {
        // Handlers run first and the handled check comes after them. A HandleException from either
        // step reaches the caller, and on success fire returns this.
        this.iterateHandlers();
        this.assertHandled();
        return this;
    }

    public String getDomain() {
        return this.domain;
    }

    public String getLogin() {
        return this.login;
    }

    public String getPassword() {
        return this.password;
    }

    /**
     * Every handler registered for this event must implement WebDavRequest.Handler, or the cast
     * throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((WebDavRequest.Handler)handler).handle(this);
    }

    /**
     * Returns {domain, login, password}.
     */
    private String[] parseCredentials() {
        String authHeader = this.request.getHeader(AUTHORIZATION_HEADER);
        if (authHeader == null) {
            return new String[]{null, null, null};
        }
        // Drops the scheme word before the first space. With no space, indexOf gives -1 and the
        // whole header is decoded.
        String encodedData = authHeader.substring(authHeader.indexOf(" ") + 1);
        byte[] data = Base64Format.parseData(encodedData);
        String decodedData = StringTools.decode(data, credentialKey);
        String[] tokens = decodedData.split("");
        if (tokens.length == 3) {
            // Three tokens are read as login, password and domain, then reordered into the result
            // layout.
            return new String[]{tokens[2], tokens[0], tokens[1]};
        }
        if (tokens.length == 2) {
            // With two tokens, the first may carry a domain after its last '@': "alice@corp" gives
            // domain "corp" and login "alice".
            int sep = tokens[0].lastIndexOf(64);
            // With no '@', or with '@' as the final character as in "bob@", there is no domain,
            // and the whole first token, '@' included, becomes the login.
            if (sep < 0 || sep >= tokens[0].length() - 1) {
                return new String[]{null, tokens[0], tokens[1]};
            }
            return new String[]{tokens[0].substring(sep + 1), tokens[0].substring(0, sep), tokens[1]};
        }
        // Any other token count keeps only the first token as the login, with an empty password
        // and no domain.
        return new String[]{null, tokens[0], ""};
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 5);
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-char XOR key.
    private static String xorDecode(char[] chars) {
        char i;
        int n = chars.length;
        for (int i2 = 0; (n = n) > i2; ++i2) {
            int n2 = i2;
            i = chars[n2];
            int n3 = i2 % 5;
            int n4 = 5;
            while (true) {
                switch (n3) {
                    case 0: {
                        n4 = 46;
                        break;
                    }
                    case 1: {
                        n4 = 126;
                        break;
                    }
                    case 2: {
                        n4 = 99;
                        break;
                    }
                    case 3: {
                        n4 = 103;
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
        credentialKey = WebDavRequest.xorDecode(WebDavRequest.toXorChars(""));
        AUTHORIZATION_HEADER = WebDavRequest.xorDecode(WebDavRequest.toXorChars(""));
    }

    public interface Handler extends EventHandler {
        void handle(WebDavRequest message);
    }
}
