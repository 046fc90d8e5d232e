/*
 * A request message for account management, handled through the nested Handler interface: accept
 * hands the message to a handler cast to that interface. The message name is computed once, when
 * the class loads, by passing a literal through xorToChars and then xorDecode. No request
 * parameters are reported for it.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class ManageAccountMsg extends AccountMsg {
    /**
     * Computed once at class initialization, so getName returns the same interned instance on
     * every call.
     */
    private static final String messageName = xorDecode(xorToChars(""));

    public ManageAccountMsg(RequestContext request, ResponseContext response) {
        super(request, response);
    }

    @Override
    public String getName() {
        return messageName;
    }

    @Override
    public String getParametersString() {
        return ""; //NON-NLS
    }

    /**
     * The cast throws ClassCastException if the handler does not implement
     * ManageAccountMsg.Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Only a one-character input is changed here; combined with the 0x2f applied at index 0 in
     * xorDecode, that character ends up XORed with 0x2e ^ 0x2f = 0x01.
     */
    private static char[] xorToChars(String stringValue) {
        char[] chars = stringValue.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2e;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String xorDecode(char[] chars) {
        // Aliases the argument, so the caller's array is changed in place; no copy is made.
        char[] decodedChars = chars;
        for (int i = 0, charsLength = decodedChars.length; i < charsLength; i++) {
            // The key repeats every five positions, so index 5 gets the same 0x2f as index 0.
            switch (i % 5) {
                case 0:
                    decodedChars[i] ^= 0x2f;
                    continue;
                case 1:
                    decodedChars[i] ^= 0x76;
                    continue;
                case 2:
                    decodedChars[i] ^= 0x5d;
                    continue;
                case 3:
                    decodedChars[i] ^= 0x16;
                    continue;
                default:
                    decodedChars[i] ^= 0x2e;
                    continue;
            }
        }
        // Interning makes equal results share one String instance.
        return new String(decodedChars).intern();
    }

    /**
     * Implemented by whatever receives this message through accept.
     */
    public interface Handler extends EventHandler {
        void handle(ManageAccountMsg message);
    }
}
