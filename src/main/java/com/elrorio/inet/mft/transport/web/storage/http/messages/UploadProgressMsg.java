/*
 * Defines a message that carries only what WebHttpMsg provides plus a fixed name, decoded once
 * when the class initializes. accept routes it to UploadProgressMsg.Handler, and the path getters
 * and empty parameter string are inherited.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class UploadProgressMsg extends WebHttpMsg {

    /**
     * Initialized inline, so every instance returns the same interned name.
     */
    private static final String messageName = decodeString(stringToChars(""));

    /**
     * Declares Exception, so construction sites must handle or rethrow it.
     */
    public UploadProgressMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return messageName;
    }

    /**
     * The cast assumes an UploadProgressMsg.Handler; any other EventHandler raises
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((UploadProgressMsg.Handler) handler).handle(this);
    }

    // Single-character constants carry an extra XOR on their only character
    private static char[] stringToChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // Same value as the index 4 key in decodeString, so a lone character is XORed with 39
            // and then with 100.
            chars[0] ^= 39;
        }

        return chars;
    }

    // Reverses the XOR encoding applied to string constants
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            int key;
            // For example, index 7 gives 7 % 5 = 2 and key 79.
            switch (i % 5) {
            case 0:
                key = 100;
                break;
            case 1:
                key = 114;
                break;
            case 2:
                key = 79;
                break;
            case 3:
                key = 110;
                break;
            default:
                key = 39;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        // Interning lets equal decoded strings share one instance.
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(UploadProgressMsg message);
    }
}
