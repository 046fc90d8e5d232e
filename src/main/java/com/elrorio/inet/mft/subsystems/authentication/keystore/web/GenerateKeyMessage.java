/*
 * Wraps a key-generation request and exposes its submitted form fields as typed values for the
 * handler and validator. Each getter reads its parameter from requestContext again on every call.
 * The parameter names are built once in the static block, before any instance exists. accept
 * passes the message to a GenerateKeyMessage.Handler.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.accounts.AccountMsg;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class GenerateKeyMessage extends AccountMsg {

    private static final String NAME;
    private static final String PARAM_KEY_TYPE;
    private static final String PARAM_KEY_LENGTH;
    private static final String PARAM_FILE_TYPE;
    private static final String PARAM_FILE_PASSWORD;
    private static final String PARAM_FILE_CONFIRM_PASSWORD;
    /**
     * Unlike the other parameter names, this one is a plain literal and does not go through the
     * decode helpers.
     */
    private static final String PARAM_CHALLENGE = "";

    static {
        NAME = xorDecode(xorToChars(""));
        PARAM_KEY_TYPE = xorDecode(xorToChars(""));
        PARAM_KEY_LENGTH = xorDecode(xorToChars(""));
        PARAM_FILE_TYPE = xorDecode(xorToChars(""));
        PARAM_FILE_PASSWORD = xorDecode(xorToChars(""));
        PARAM_FILE_CONFIRM_PASSWORD = xorDecode(xorToChars(""));
    }

    public GenerateKeyMessage(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    public String getType() {
        return requestContext.getParameter(PARAM_KEY_TYPE);
    }

    /**
     * Throws NumberFormatException when the parameter is missing or not an integer.
     * PublicKeyAuthenticationValidator catches that and records an error before the handler ever
     * uses the value.
     */
    public int getLength() {
        return Integer.parseInt(requestContext.getParameter(PARAM_KEY_LENGTH));
    }

    public String getFileType() {
        return requestContext.getParameter(PARAM_FILE_TYPE);
    }

    /**
     * Returns an empty array rather than null when the field is absent. The validator's
     * Arrays.equals therefore treats a missing password and a missing confirmation as a match.
     */
    public char[] getFilePassword() {
        String p = requestContext.getParameter(PARAM_FILE_PASSWORD);
        return (p != null) ? p.toCharArray() : new char[0];
    }

    public char[] getFileConfirmPassword() {
        String p = requestContext.getParameter(PARAM_FILE_CONFIRM_PASSWORD);
        return (p != null) ? p.toCharArray() : new char[0];
    }

    /**
     * The validator compares this value with a string held in the HTTP session. If it is null,
     * validation fails.
     */
    public String getChallenge() {
        return requestContext.getParameter(PARAM_CHALLENGE);
    }

    public static boolean checkFlag = false;

    @Override
    protected void accept(EventHandler h) {
        ((Handler) h).handle(this);
    }
    /**
     * Works the same way as in the other message classes but with its own constants: a lone
     * character is XORed with 90 here, then again by xorDecode.
     */
    private static char[] xorToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 90;
        }
        return chars;
    }
    /**
     * Picks the key by position from the cycle 51, 54, 113, 13, 90. For example, index 7 uses 113
     * because 7 % 5 == 2.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (i % 5 == 0) ? 51 : (i % 5 == 1) ? 54 : (i % 5 == 2) ? 113 : (i % 5 == 3) ? 13 : 90;
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(GenerateKeyMessage message);
    }
}
