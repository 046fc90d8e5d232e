/*
 * Registers a handler for PROPPATCH messages when the session binds, and answers every such
 * message with 501 Not Implemented, marking it handled. Its single attribute name is built in the
 * static initializer, using the same positional XOR as the PROPFIND handler with different keys.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.mft.transport.web.storage.webdav.messages.ProppatchMsg;
import com.elrorio.inet.Session;
import com.elrorio.inet.BindEvent;

import javax.servlet.http.HttpServletResponse;

public class ProppatchMsgHandler
    extends AbstractMessageHandler
    implements ProppatchMsg.Handler {

    private static final String attributeName;

    public void handle(BindEvent e) {
        Session session = e.getSession();
        session.setAttribute(attributeName, ProppatchMsg.class);
        session.bind(ProppatchMsg.class, this);
    }

    public void handle(ProppatchMsg msg) {
        // The status is sent before setHandled, so the message is complete once it is marked
        // handled.
        sendError(msg.getResponse(), HttpServletResponse.SC_NOT_IMPLEMENTED);
        msg.setHandled();
    }

    private static char[] decodeToChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 79;
        }
        return chars;
    }

    /**
     * Each character is XORed with one of five keys chosen by its index modulo 5, and the result
     * is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 81;
                break;
            case 1:
                key = 33;
                break;
            case 2:
                key = 27;
                break;
            case 3:
                key = 110;
                break;
            default:
                key = 79;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        attributeName = decodeString(decodeToChars(""));
    }
}
