/*
 * Binds itself to a session for SwitchUiMsg, and on that message answers with a redirect that
 * carries the authenticated user's domain, username and password, plus two fixed name/value pairs
 * from the string table. The string table is built once at class load by passing each entry
 * through toChars and then unmask. The bind handler must run before handle(SwitchUiMsg) can be
 * reached through the session.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.SwitchUiMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;

public class SwitchUiMessageHandler
	extends AbstractMessageHandler
	implements SwitchUiMsg.Handler	{

	// Encoded string table, decoded when the class is loaded
	private static final String[] STRINGS = new String[] {
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
            unmask(toChars("")),
	};

    /**
     * Stores the message class in the session under a table key, then binds this instance, so
     * later SwitchUiMsg messages in that session are routed to handle(SwitchUiMsg).
     */
    public void handle(BindEvent event) {
		Session session = event.getSession();
		session.setAttribute(STRINGS[7], SwitchUiMsg.class);
		session.bind(SwitchUiMsg.class, this);
	}

	public void handle(SwitchUiMsg message) {
		// Assumes an authenticated request: a null token would throw NullPointerException at the
		// first getter below.
		AuthToken token = message.getRequestContext().getAuthentication();

		View view = new RedirectView(STRINGS[1]);
		view.addObject(STRINGS[2], token.getDomain());
		view.addObject(STRINGS[4], token.getUsername());
		view.addObject(STRINGS[3], token.getPassword());
		view.addObject(STRINGS[6], STRINGS[7]);
		view.addObject(STRINGS[0], STRINGS[5]);
		// The render must happen before setHandled, so the redirect is written while the message
		// is still open.
		view.render(message.getRequest(), message.getResponse());
		message.setHandled();
	}

    /**
     * Only a one-character input has its character XORed with 93; longer inputs pass through
     * unchanged. Combined with unmask's key 14 at index 0, a single character ends up XORed with
     * 93 ^ 14 = 83.
     */
    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 93;
        }
        return chars;
    }

    // XORs each character with a key chosen by its position modulo 5
    private static String unmask(char[] value) {
        // The caller's array is changed in place. Keys cycle 14, 97, 45, 56, 93, so index 7 uses 7
        // % 5 = 2, which gives key 45.
        char[] chars = value;
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char value1 = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[i] = (char) (value1 ^ key);
        }

        // Interning makes equal decoded strings share one canonical instance.
        return new String(chars).intern();
    }
}
