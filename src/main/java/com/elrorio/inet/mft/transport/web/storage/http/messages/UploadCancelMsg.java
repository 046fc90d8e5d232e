/*
 * Defines a message that carries no fields beyond what WebHttpMsg provides. It supplies a fixed
 * name and routes itself to UploadCancelMsg.Handler through accept. The name is decoded once in
 * the static block, and the path getters and empty parameter string are inherited.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class UploadCancelMsg extends WebHttpMsg {

    private static final String messageName;

    static {
        // The static block has the same effect as the inline initializers in the sibling classes.
        messageName = decodeString(stringToChars(""));
    }

    /**
     * Unlike UploadMsg and UploadProgressMsg, this constructor declares no checked exception, so
     * callers need no handling for it.
     */
    public UploadCancelMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return messageName;
    }

    /**
     * The cast assumes an UploadCancelMsg.Handler; any other EventHandler raises
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((UploadCancelMsg.Handler) handler).handle(this);
    }

    // Single-character constants carry an extra XOR on their only character
    private static char[] stringToChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // Equals the index 4 key below, so a lone character is XORed with 105 and then with
            // 124.
            chars[0] ^= 105;
        }

        return chars;
    }

    // Reverses the XOR encoding applied to string constants
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            int key;
            // For example, index 9 gives 9 % 5 = 4 and the default key 105.
            switch (i % 5) {
            case 0:
                key = 124;
                break;
            case 1:
                key = 100;
                break;
            case 2:
                key = 72;
                break;
            case 3:
                key = 106;
                break;
            default:
                key = 105;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        // Interning lets equal decoded strings share one instance.
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(UploadCancelMsg message);
    }
}
