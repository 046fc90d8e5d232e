/*
 * Modal-style dialog that collects WebDAV credentials through a CredentialsPanel and exposes the
 * entered username and password after it closes.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

public class WebDavCredentialsDialog extends StandardDialog {

    public WebDavCredentialsDialog(EventContext context) {
        // The null owner leaves the dialog without a parent window; the CredentialsPanel passed
        // here is what the getters below read back.
        super(null, new StringResource(context, title).toString(), new CredentialsPanel(context), context);
    }

    public String getUsername() {
        // The cast holds because the constructor always passes a CredentialsPanel as the content.
        return ((CredentialsPanel)content).getUsername();
    }

    public String getPassword() {
        return ((CredentialsPanel)content).getPassword();
    }

    private static final String title;

    static {
        title = decodeStrings(toXorChars(""));
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 94;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys cycled by index, then interns the string.
     */
    private static String decodeStrings(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= (i % 5 == 0) ? 27 : (i % 5 == 1) ? 68 : (i % 5 == 2) ? 126 : (i % 5 == 3) ? 113 : 94;
        }
        return new String(chars).intern();
    }
}
