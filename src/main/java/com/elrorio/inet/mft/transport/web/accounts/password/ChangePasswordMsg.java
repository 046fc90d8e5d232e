/*
 * Request message for the change-password form. It reads the new password and its confirmation
 * from request parameters and hands itself to a ChangePasswordMsg.Handler through accept.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.mft.transport.web.accounts.AccountMsg;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class ChangePasswordMsg extends AccountMsg {

    /**
     * Decoded message name returned by getName.
     */
    private static final String name = xorDecode(xorToChars(""));

    private static final String PARAM_CONFIRM_PASSWORD = xorDecode(xorToChars(""));

    private static final String PARAM_NEW_PASSWORD = xorDecode(xorToChars(""));

    public ChangePasswordMsg(RequestContext ctx, ResponseContext response) {
        super(ctx, response);
    }

    @Override
    public String getName() {

        return name;
    }

    @Override
    public String getParametersString() {

        return "";
    }

    /**
     * Overridden to return the new-password parameter, which is the value ChangePasswordHandler
     * passes to PasswordChange.
     */
    @Override
    public String getPassword() {

        return requestContext.getParameter(PARAM_NEW_PASSWORD);
    }

    public String getPasswordConfirm() {

        return requestContext.getParameter(PARAM_CONFIRM_PASSWORD);
    }

    /**
     * Casts the handler, so a handler that does not implement ChangePasswordMsg.Handler causes a
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {

        ((ChangePasswordMsg.Handler)eventHandler).handle(this);
    }

    /**
     * A one-character input is pre-XORed with 'b' before xorDecode applies its positional keys.
     */
    private static char[] xorToChars(String string) {
        char[] output = string.toCharArray();
        if (output.length == 1) {
            output[0] ^= 'b';
        }
        return output;
    }

    // Decodes an encoded string constant with a repeating five-key XOR.
    private static String xorDecode(char[] input) {
        char[] output = input;
        int i = 0;
        while (i < output.length) {
            int arg = 0;
            switch (i % 5) {
                case 0:
                    arg = 68;
                    break;
                case 1:
                    arg = 119;
                    break;
                case 2:
                    arg = 76;
                    break;
                case 3:
                    arg = 96;
                    break;
                default:
                    arg = 98;
                    break;
            }
            output[i] = (char)(output[i] ^ arg);
            i = i + 1;
        }
        return new String(output).intern();
    }

    /**
     * Implemented by ChangePasswordHandler, which binds it per session.
     */
    public interface Handler extends EventHandler {
        void handle(ChangePasswordMsg message);
    }
}
