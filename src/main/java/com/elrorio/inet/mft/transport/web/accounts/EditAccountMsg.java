/*
 * Wraps a request to edit an account's username, email and related fields, which
 * ManageAccountHandler consumes. Its four constant strings come from the XOR scheme in the static
 * block: index 3 is the message name, and indexes 0 to 2 are the labels used in
 * getParametersString.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class EditAccountMsg extends AccountMsg {

    private static final String[] accountStrings;

    static {
        accountStrings = new String[]{xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars(""))};
    }

    /**
     * Declares Exception even though only the superclass constructor runs, so every caller must
     * handle it.
     */
    public EditAccountMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    public String getName() {
        return accountStrings[3];
    }

    /**
     * Joins label, login, label, username, label, email using the inherited getters. Under Java
     * string concatenation, a null value shows up as the text "null".
     */
    public String getParametersString() {
        return accountStrings[1] + getLogin() + accountStrings[0] + getUsername() + accountStrings[2] + getEmail();
    }

    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    private static char[] xorToChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x13;
        }

        return chars;
    }

    /**
     * Uses the same cycling five-value XOR as the other classes, with keys specific to this one.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (char) switch (i % 5) {
                case 0:
                    yield 107;
                case 1:
                    yield 38;
                case 2:
                    yield 108;
                case 3:
                    yield 53;
                default:
                    yield 19;
            };
        }

        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(EditAccountMsg message);
    }
}
