/*
 * Represents a make-directory request. Its name and parameter prefix come from two labels built at
 * class load, and the parameter text is the prefix followed by the path from the WebHttpMsg base.
 * accept casts the handler to the nested Handler before calling it.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class MakeDirMsg extends WebHttpMsg {
    /**
     * Index 0 is the prefix used in getParametersString and index 1 the name from getName.
     */
    private static final String[] labels = {
            z(z("")),
            z(z(""))
    };

    public MakeDirMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return labels[1];
    }

    @Override
    public String getParametersString() {
        // A null path becomes the text "null" through string concatenation instead of throwing.
        return labels[0] + getPath();
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    /**
     * A single-character input is XORed with 0x26; other lengths pass through unchanged.
     */
    private static char[] z(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x26;
        }
        return chars;
    }

    private static String z(char[] chars) {
        // Keys cycle 7, 43, 102, 4, 38 by index, so index 3 uses 4 and index 6 uses 43.
        for (int i = 0; i < chars.length; i += 1) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(MakeDirMsg message);
    }
}
