/*
 * Reuses every parameter accessor of AddVirtualPathMsg to edit an existing virtual path. Only the
 * message name and the handler type that accept dispatches to are changed.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

/**
 * {link Msg} for editing virtual path.
 */
public class EditVirtualPathMsg extends AddVirtualPathMsg {

    /**
     * Computed with this class's own key. The parent's helpers are private, so each class carries
     * its own xorToChars and xorDecode pair.
     */
    private static final String nameText = xorDecode(xorToChars(""));

    public EditVirtualPathMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    public String getName() {
        return nameText;
    }

    /**
     * Overrides the parent's dispatch, so an edit never reaches AddVirtualPathMsg.Handler, and the
     * handler passed in must implement EditVirtualPathMsg.Handler.
     */
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    private static char[] xorToChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x10;
        }

        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (char) switch (i % 5) {
                case 0:
                    yield 124;
                case 1:
                    yield 124;
                case 2:
                    yield 106;
                case 3:
                    yield 55;
                default:
                    yield 16;
            };
        }

        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(EditVirtualPathMsg message);
    }
}
