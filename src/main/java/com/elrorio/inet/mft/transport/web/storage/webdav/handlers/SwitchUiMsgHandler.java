/*
 * On a SwitchUiMsg, ends the current servlet session and redirects the client, passing the
 * caller's domain, username and password plus two fixed values as view objects. Like the other
 * handlers, it is first registered through handle(BindEvent), which stores SwitchUiMsg.class under
 * lookupKeys[0]. The eight keys are built once at class load. The auth token is captured before
 * the session is invalidated, and every later step reads from that captured reference.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.SwitchUiMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;

public class SwitchUiMsgHandler extends AbstractMessageHandler implements SwitchUiMsg.Handler {
    private static final String[] lookupKeys;

    public void handle(BindEvent sessionEvent) {
        Session _session = sessionEvent.getSession();
        _session.setAttribute(lookupKeys[0], SwitchUiMsg.class);
        _session.bind(SwitchUiMsg.class, this);
    }

    public void handle(SwitchUiMsg event) {
        // The token is taken from the request context before anything is torn down. The domain,
        // username and password added below all come from this one object.
        AuthToken authToken = event.getRequestContext().getAuthentication();
        // This invalidates the servlet HttpSession, which is a different object from the framework
        // Session bound in handle(BindEvent).
        event.getRequest().getSession().invalidate();
        // lookupKeys[5] is the redirect target. The objects added below travel with the redirect
        // built by RedirectView.
        View redirectView = new RedirectView(lookupKeys[5]);
        redirectView.addObject(lookupKeys[6], authToken.getDomain());
        redirectView.addObject(lookupKeys[3], authToken.getUsername());
        redirectView.addObject(lookupKeys[4], authToken.getPassword());
        // lookupKeys[0] serves here as a value and also as the session attribute key in
        // handle(BindEvent). Changing it affects both places.
        redirectView.addObject(lookupKeys[2], lookupKeys[0]);
        redirectView.addObject(lookupKeys[1], lookupKeys[7]);
        // The view is rendered before the event is marked handled, and there is no finally. An
        // exception from render leaves the event unmarked.
        redirectView.render(event.getRequest(), event.getResponse());
        event.setHandled();
    }

    // Decodes an obfuscated string constant.
    private static char[] decodeToChars(String encoded) {
        char[] chars = encoded.toCharArray();
        // Only a one-character input is changed, by XOR with 0x3c.
        if (chars.length == 1) {
            chars[0] ^= 0x3c;
        }
        return chars;
    }

    /**
     * Each character is XORed with a key chosen by index modulo 5 (37, 9, 119, 116, 60). For
     * example, index 4 gives 4 % 5 = 4 and so key 60.
     */
    private static String decodeString(char[] chars) {
        char[] buffer = new char[chars.length];
        char[] decoded = buffer;
        int length = chars.length;
        for (int i = 0; (length = length) > i; i++) {
            int k;
            select: {
                int j = i % 5;
                if (j == 0) {
                    k = 37;
                    break select;
                }
                if (j == 1) {
                    k = 9;
                    break select;
                }
                if (j == 2) {
                    k = 119;
                    break select;
                }
                if (j == 3) {
                    k = 116;
                    break select;
                }
                k = 60;
            }
            decoded[i] = ((char) (chars[i] ^ k));
        }


        return new String(decoded).intern();
    }

    static {
        // Eight keys are kept: 0 is the attribute key and a fixed value, 5 is the redirect target,
        // 6, 3 and 4 hold domain, username and password, and 2 and 1 are the names for the fixed
        // values 0 and 7.
        String[] pKeys = new String[8];
        pKeys[0] = decodeString(decodeToChars(""));
        pKeys[1] = decodeString(decodeToChars(""));
        pKeys[2] = decodeString(decodeToChars(""));
        pKeys[3] = decodeString(decodeToChars(""));
        pKeys[4] = decodeString(decodeToChars(""));
        pKeys[5] = decodeString(decodeToChars(""));
        pKeys[6] = decodeString(decodeToChars(""));
        pKeys[7] = decodeString(decodeToChars(""));
        lookupKeys = pKeys;
    }

}
