/*
 * Carries one line of reply text to a console session. ConsoleEventHandler creates one for each
 * reply and calls send, which wraps it in an IncomingEvent fired on the same session, so the
 * session's terminal outputs it. getParametersString prefixes the text with a fixed string.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.PendingMessage;
import com.elrorio.inet.IncomingEvent;
import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class MessageEvent extends PendingMessage {

    private final String message;

    private static final String[] strings = {
        decode(decodeChars("")), decode(decodeChars(""))
    };

    public MessageEvent(Session session, String message) {
        super(session);
        // The message is checked by Assert.isValidString before it is stored, so every instance
        // has passed that check.
        Assert.isValidString(message);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // The fixed strings[1] prefix followed by the raw message text.
        return strings[1] + message;
    }

    /**
     * A HandleException from firing is swallowed, so a failed delivery is not seen by the caller;
     * command handlers still mark their own events handled afterwards.
     */
    public void send() {
        try {
            new IncomingEvent(getSession(), this).fire();
        } catch (HandleException e) {
        }
    }

    /**
     * The cast assumes the dispatcher passes a MessageHandler; any other type throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((MessageHandler) handler).handle(this);
    }

    /**
     * Only one-character inputs get an extra XOR before decode.
     */
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 16;
        }
        return chars;
    }

    // XORs each character with a key that cycles over five values
    private static String decode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
