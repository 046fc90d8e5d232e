/*
 * A WebDAV message wrapping a request/response context pair, with a constant name built at class
 * load. The event system passes a handler to accept, which casts it to ProppatchMsg.Handler and
 * calls handle(this). A handler must therefore implement the nested interface to take this
 * message.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class ProppatchMsg extends WebDavMsg {
    /**
     * Computed once through decodeToChars and decodeString. getName always returns this interned
     * instance.
     */
    private static final String messageName = decodeString(decodeToChars(""));

    /**
     * Exceptions from the WebDavMsg constructor are not caught and reach the caller.
     */
    public ProppatchMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return messageName;
    }

    /**
     * The cast throws ClassCastException if the handler does not implement ProppatchMsg.Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ProppatchMsg.Handler) handler).handle(this);
    }

    // Decodes an obfuscated string constant.
    private static char[] decodeToChars(String encoded) {
        char[] chars = encoded.toCharArray();
        // Only a one-character input is changed, by XOR with 0x7d.
        if (chars.length == 1) {
            chars[0] ^= 0x7d;
        }
        return chars;
    }

    /**
     * Each character is XORed with a key chosen by index modulo 5 (47, 100, 33, 89, 125). For
     * example, index 3 gives key 89 and index 8 wraps back to it.
     */
    private static String decodeString(char[] chars) {
        char[] buffer = new char[chars.length];
        char[] decoded = buffer;
        int length = chars.length;
        for (int i = 0; (length = length) > i; i++) {
            int k;
            select: {
                int j = i % 5;
                if (j == 0) {
                    k = 47;
                    break select;
                }
                if (j == 1) {
                    k = 100;
                    break select;
                }
                if (j == 2) {
                    k = 33;
                    break select;
                }
                if (j == 3) {
                    k = 89;
                    break select;
                }
                k = 125;
            }
            decoded[i] = ((char) (chars[i] ^ k));
        }


        return new String(decoded).intern();
    }

    /**
     * Implement this to receive ProppatchMsg instances through accept.
     */
    public interface Handler extends EventHandler {
        void handle(ProppatchMsg message);
    }
}
