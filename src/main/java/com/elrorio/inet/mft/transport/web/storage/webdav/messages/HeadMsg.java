/*
 * A WebDAV message wrapping a request/response context pair, whose name is a constant built at
 * class load. accept casts the given handler to HeadMsg.Handler and calls handle(this), which
 * routes the message to handler code written for its type.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class HeadMsg extends WebDavMsg {
    /**
     * Built once at class load. getName returns the same interned instance every time.
     */
    private static final String messageName = decodeString(decodeToChars(""));

    /**
     * Any exception from the WebDavMsg constructor propagates to the code creating the message.
     */
    public HeadMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return messageName;
    }

    /**
     * A handler that does not implement HeadMsg.Handler causes a ClassCastException here.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((HeadMsg.Handler) handler).handle(this);
    }

    // Decodes an obfuscated string constant.
    private static char[] decodeToChars(String encoded) {
        char[] chars = encoded.toCharArray();
        // Only a one-character input is changed, by XOR with 0x78.
        if (chars.length == 1) {
            chars[0] ^= 0x78;
        }
        return chars;
    }

    /**
     * Each character is XORed with a key chosen by index modulo 5 (102, 57, 44, 123, 120). For
     * example, index 1 gives key 57 and index 6 wraps back to it.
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
                    k = 102;
                    break select;
                }
                if (j == 1) {
                    k = 57;
                    break select;
                }
                if (j == 2) {
                    k = 44;
                    break select;
                }
                if (j == 3) {
                    k = 123;
                    break select;
                }
                k = 120;
            }
            decoded[i] = ((char) (chars[i] ^ k));
        }


        return new String(decoded).intern();
    }

    /**
     * Implement this to receive HeadMsg instances through accept.
     */
    public interface Handler extends EventHandler {
        void handle(HeadMsg message);
    }
}
