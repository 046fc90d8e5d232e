/*
 * Wraps a request to delete one or more user logins, optionally together with the accounts they
 * own. Its constant strings are computed in the static block by the same per-class XOR scheme the
 * other messages use. getParametersString joins the logins and the flag into one text.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class DeleteUserMsg extends AccountMsg {

    private static final String PARAM_DELETE_OWNED_ACCOUNTS;
    /**
     * Index 3 is the message name and index 4 the logins parameter. Indexes 0 to 2 are the pieces
     * that getParametersString joins.
     */
    private static final String[] paramStrings;

    static {
        String[] values = new String[5];
        PARAM_DELETE_OWNED_ACCOUNTS = xorDecode(xorToChars(""));
        values[0] = xorDecode(xorToChars(""));
        values[1] = xorDecode(xorToChars(""));
        values[2] = xorDecode(xorToChars(""));
        values[3] = xorDecode(xorToChars(""));
        values[4] = xorDecode(xorToChars(""));
        paramStrings = values;
    }

    public DeleteUserMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    public String getName() {
        return paramStrings[3];
    }

    /**
     * Builds paramStrings[1], then the logins separated by paramStrings[2], then paramStrings[0]
     * and the flag. For logins {"a","b"} with the flag false, that is paramStrings[1], "a", the
     * separator, "b", paramStrings[0], "false". With no logins, only the prefix, the suffix and
     * the flag remain.
     */
    public String getParametersString() {
        StringBuffer paramsString = new StringBuffer(paramStrings[1]);

        String[] logins = getLogins();
        if (logins != null) {
            for (int i = 0, length = logins.length; i < length; i++) {
                paramsString.append(logins[i]);

                // The separator goes only between entries, never after the last one.
                if (i < length - 1) {
                    paramsString.append(paramStrings[2]);
                }
            }
        }

        paramsString.append(paramStrings[0]).append(isDeleteOwnedAccounts());

        return paramsString.toString();
    }

    /**
     * getParametersString allows for this returning null.
     */
    public String[] getLogins() {
        return requestContext.getParameters(paramStrings[4]);
    }

    /**
     * Boolean.valueOf gives true only for the text "true" in any letter case, so a missing
     * parameter or any other value means false.
     */
    public boolean isDeleteOwnedAccounts() {
        return Boolean.valueOf(requestContext.getParameter(PARAM_DELETE_OWNED_ACCOUNTS));
    }

    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    private static char[] xorToChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x29;
        }

        return chars;
    }

    /**
     * Uses the same cycling five-value XOR as the other messages, with keys of its own, and
     * interns the result.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (char) switch (i % 5) {
                case 0:
                    yield 30;
                case 1:
                    yield 11;
                case 2:
                    yield 3;
                case 3:
                    yield 34;
                default:
                    yield 41;
            };
        }

        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(DeleteUserMsg message);
    }
}
