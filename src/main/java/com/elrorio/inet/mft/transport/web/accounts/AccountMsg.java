/*
 * Base for web messages about a single account, exposing the account fields of a request as
 * getters that read named parameters from requestContext. The parameter names are static constants
 * decoded during class initialization. getDomain walks two enclosing contexts up from the
 * message's context and casts the result to Domain. getParametersString joins a fixed prefix with
 * the login, and subclasses add their own parameters and message name.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;

public abstract class AccountMsg extends WebMsg {
    public static boolean flowFlag;
    protected static final String PARAM_LOGIN = xorDecode(xorToChars(""));
    protected static final String PARAM_EMAIL = xorDecode(xorToChars(""));
    protected static final String PARAM_USERNAME = xorDecode(xorToChars(""));
    protected static final String PARAM_PASSWORD = xorDecode(xorToChars(""));
    protected static final String PARAM_COUNTY_CODE = xorDecode(xorToChars(""));
    protected static final String PARAM_PHONE_NUMBER = xorDecode(xorToChars(""));
    protected static final String PARAM_PHONE_EXTENSION = xorDecode(xorToChars(""));
    public static boolean loopBreak;
    private static final String loginPrefix = xorDecode(xorToChars(""));

    protected AccountMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getParametersString() {
        // A missing login parameter appends the text "null", since string concatenation converts
        // null that way.
        return loginPrefix + getLogin();
    }

    public Domain getDomain() {
        // The cast throws ClassCastException if the context two levels up is not a Domain.
        return (Domain) getContext().getEnclosedContext().getEnclosedContext();
    }

    public String getLogin() {
        // Null when the parameter is absent; getParametersString and the handlers' account lookups
        // both rely on this value.
        return requestContext.getParameter(PARAM_LOGIN);
    }

    public String getEmail() {
        return requestContext.getParameter(PARAM_EMAIL);
    }

    public String getUsername() {
        return requestContext.getParameter(PARAM_USERNAME);
    }

    public String getPassword() {
        return requestContext.getParameter(PARAM_PASSWORD);
    }

    public String getCountryCode() {
        return requestContext.getParameter(PARAM_COUNTY_CODE);
    }

    public String getPhoneNumber() {
        return requestContext.getParameter(PARAM_PHONE_NUMBER);
    }

    public String getPhoneExtension() {
        return requestContext.getParameter(PARAM_PHONE_EXTENSION);
    }

    // Prepares an encoded string constant for decoding.
    private static char[] xorToChars(final String encrypted) {
        final char[] chars = encrypted.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 94);
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String xorDecode(final char[] encoded) {
        for (int i = 0, encodedLength = encoded.length; i < encodedLength; i++) {
            char encodedChar = encoded[i];
            int xorValue;
            switch (i % 5) {
                case 0:
                    xorValue = 61;
                    break;

                case 1:
                    xorValue = 50;
                    break;

                case 2:
                    xorValue = 16;
                    break;

                case 3:
                    xorValue = 98;
                    break;

                default:
                    xorValue = 94;
                    break;

            }
            encoded[i] = (char) (encodedChar ^ xorValue);
        }

        return new String(encoded).intern();
    }
}
