/*
 * Represents an advanced search request that carries no parameters, built from the request and
 * response contexts. The name is fixed: the two z overloads run nested, z(String) first, to build
 * it once when the class loads. accept casts the given handler to the nested Handler interface and
 * calls it with this message, so whoever dispatches the event must pass a Handler implementation
 * or the cast throws ClassCastException.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

public class AdvancedSearchMessage extends WebMsg {
    /**
     * Built once at class load; getName returns this same interned instance on every call.
     */
    private static final String nameValue = z(z(""));

    public AdvancedSearchMessage(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return nameValue;
    }

    @Override
    public String getParametersString() {
        // Returns an empty string because the search message contributes no parameter text.
        return "";
    }

    @Override
    public void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    /**
     * Copies the string into a char array and XORs its character with 0x6c only when the length is
     * exactly one; any other length passes through unchanged before the outer z runs.
     */
    private static char[] z(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6c;
        }
        return chars;
    }

    private static String z(char[] chars) {
        // XORs each char in place with a key chosen by i % 5, so index 2 uses 14 and index 9 uses
        // 108, then interns the result so equal constants share one instance.
        for (int i = 0; i < chars.length; i += 1) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(AdvancedSearchMessage message);
    }
}
