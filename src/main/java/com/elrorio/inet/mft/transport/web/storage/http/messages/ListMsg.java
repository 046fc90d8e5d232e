/*
 * Represents a directory listing request with a fixed name and dispatch to the nested Handler. It
 * also owns the public static count field that DeleteMsg, EmailFileGenerateMsg and EmailFileMsg
 * read when building their parameter text. Only DeleteMsg raises that field.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class ListMsg extends WebHttpMsg {
    /**
     * Starts at 0, so every name is listed until DeleteMsg raises it; once it is non-zero, the
     * readers keep only their first path.
     */
    public static int count;
    /**
     * Built once at class load and returned by getName.
     */
    private static final String nameValue = z(z(""));

    public ListMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return nameValue;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    /**
     * A single-character input is XORed with 0x5e; other lengths pass through unchanged.
     */
    private static char[] z(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5e;
        }
        return chars;
    }

    private static String z(char[] chars) {
        // Keys cycle 41, 99, 3, 121, 94 by index, so index 2 uses 3 and index 9 uses 94.
        for (int i = 0; i < chars.length; i += 1) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(ListMsg message);
    }
}
