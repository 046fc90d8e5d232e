/*
 * Ends a user's web session on a logout message and sends the browser to a stored or default
 * address. On BindEvent it records LogoutMsg under a session attribute and binds itself as the
 * handler for that message. Later, handle(LogoutMsg) reads the redirect address, closes both the
 * application session and the servlet session, then renders the redirect.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.util.StringTools;

public class LogoutHandler implements MessageHandler, LogoutMsg.Handler {

    private static final String DEFAULT_URL = "";

    private static final String[] sessionKeys = {decodeChars(toXorChars("")), decodeChars(toXorChars(""))};

    public void handle(BindEvent event) {
        Session session = event.getSession();
        session.setAttribute(sessionKeys[1], LogoutMsg.class);
        session.bind(LogoutMsg.class, this);
    }

    public void handle(LogoutMsg msg) {
        // Read before anything is closed or invalidated, so the address comes from the live
        // session.
        String redirectUrl = getRedirectUrl(msg.getSession());
        msg.getRequestContext().closeSession();
        msg.getRequest().getSession().invalidate();
        new RedirectView(redirectUrl).render(msg.getRequest(), msg.getResponse());
        // The message is marked handled only after the redirect has been rendered.
        msg.setHandled();
    }

    private String getRedirectUrl(Session session) {
        String url = (String) session.getAttribute(sessionKeys[0]);
        // Falls back to DEFAULT_URL whenever the stored value fails StringTools.isValidString. An
        // attribute that is not a String fails earlier, with a ClassCastException at the cast.
        return StringTools.isValidString(url) ? url : DEFAULT_URL;
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x47;
        }

        return chars;
    }

    private static String decodeChars(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (char) switch (i % 5) {
                case 0:
                    yield 40;
                case 1:
                    yield 36;
                case 2:
                    yield 109;
                case 3:
                    yield 116;
                default:
                    yield 71;
            };
        }

        return new String(chars).intern();
    }
}
