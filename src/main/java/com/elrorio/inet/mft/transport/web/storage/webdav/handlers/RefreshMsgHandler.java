/*
 * Answers a RefreshMsg by rendering an applet view to the HTTP response, after binding itself to a
 * session. handle(BindEvent) stores RefreshMsg.class under lookupKeys[0] and registers this
 * handler, and later RefreshMsg events reach handle(RefreshMsg). Both keys are built once at class
 * load from the static helpers.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.RefreshMsg;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RefreshMsgHandler extends AbstractMessageHandler implements RefreshMsg.Handler {
    private static final String[] lookupKeys;

    public void handle(BindEvent sessionEvent) {
        Session _session = sessionEvent.getSession();
        _session.setAttribute(lookupKeys[0], RefreshMsg.class);
        _session.bind(RefreshMsg.class, this);
    }

    public void handle(RefreshMsg event) {
        HttpServletRequest request = event.getRequest();
        HttpServletResponse response = event.getResponse();
        // lookupKeys[1] selects the view passed to createAppletView, and the view writes straight
        // to the response. There is no try/finally here, so if render throws, setHandled below is
        // not reached.
        createAppletView(lookupKeys[1], event).render(request, response);

        event.setHandled();
    }

    // Decodes an obfuscated string constant.
    private static char[] decodeToChars(String encoded) {
        char[] chars = encoded.toCharArray();
        // Only a one-character input is changed, by XOR with 3. Longer inputs pass through
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 3;
        }
        return chars;
    }

    /**
     * Each character is XORed with a key chosen by index modulo 5 (26, 18, 82, 81, 3). For
     * example, index 6 gives 6 % 5 = 1 and so key 18. The interned result lets equal constants
     * share one instance.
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
                    k = 26;
                    break select;
                }
                if (j == 1) {
                    k = 18;
                    break select;
                }
                if (j == 2) {
                    k = 82;
                    break select;
                }
                if (j == 3) {
                    k = 81;
                    break select;
                }
                k = 3;
            }
            decoded[i] = ((char) (chars[i] ^ k));
        }


        return new String(decoded).intern();
    }

    static {
        // Two keys are used: index 0 is the session attribute key and index 1 is the applet view
        // argument.
        String[] pKeys = new String[2];
        pKeys[0] = decodeString(decodeToChars(""));
        pKeys[1] = decodeString(decodeToChars(""));
        lookupKeys = pKeys;
    }

}
