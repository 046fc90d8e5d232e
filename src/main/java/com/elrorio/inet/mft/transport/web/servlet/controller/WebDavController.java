/*
 * Answers every HTTP request through a single service override. Each request is wrapped in a
 * WebDavRequest bound to the shared static EVENT_CONTEXT. Only requests with both a login and a
 * password are passed to fire(). Requests missing either get an authentication challenge header
 * and a 401. Anything thrown while firing is logged and answered with 501.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.WebDavRequest;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebDavController extends HttpServlet {
    private static final String AUTHENTICATE_HEADER = decodeToString(encodeToChars(""));
    private static final String AUTHENTICATE_BASIC = decodeToString(encodeToChars(""));

    private final Logger logger = Logger.getLogger(decodedStrings[0]);

    /**
     * A single public static context shared by every WebDavRequest this servlet creates.
     */
    public static final EventContext EVENT_CONTEXT = new CommonEventContext();

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);

    }

    /**
     * Overriding service means the HttpServlet base never dispatches to doGet, doPost and the
     * like, so every method, including ones the base would refuse, takes this one path.
     */
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        WebDavRequest request = new WebDavRequest(EVENT_CONTEXT, req, resp);
        String login = request.getLogin();
        String password = request.getPassword();

        // A null from either getter counts as missing credentials, so the client is challenged and
        // fire() is never reached.
        if (login == null || password == null) {
            request.getResponse().setHeader(AUTHENTICATE_HEADER, AUTHENTICATE_BASIC);
            request.getResponse().setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        } else {
            try {
                request.fire();
            } catch (Throwable e) {
                logger.log(Level.WARNING, decodedStrings[1], e);
                resp.sendError(501);
            }
        }
    }

    private static char[] encodeToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 125);
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys chosen by index mod 5 (index 7 uses the third,
     * since 7 % 5 = 2), then interns the result.
     */
    private static String decodeToString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 47 : (i % 5 == 1 ? 107 : (i % 5 == 2 ? 43 : (i % 5 == 3 ? 11 : 125)))));
        }
        return new String(chars).intern();
    }

    /**
     * Filled by the static block during class loading, before any instance exists, so the instance
     * logger field can read index 0.
     */
    private static final String[] decodedStrings;

    static {
        decodedStrings = new String[] { decodeToString(encodeToChars("")),
                        decodeToString(encodeToChars("")) };
    }
}
