/*
 * A console event with no parameters that asks for the service status. accept passes it to a
 * ServiceStatusHandler, and ConsoleEventHandler runs a ServiceStatusRequest and replies with
 * success or failure text. getName returns a fixed static name and getParametersString returns an
 * empty string.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.PendingMessage;
import com.elrorio.inet.Session;
import com.elrorio.util.event.EventHandler;

public final class ServiceStatusEvent extends PendingMessage {

    private static final String name = decode(decodeChars(""));

    public ServiceStatusEvent(Session session) {
        super(session);
    }

    public String getName() {
        return name;
    }

    public String getParametersString() {
        return "";
    }

    /**
     * The cast assumes a ServiceStatusHandler; any other handler type throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ServiceStatusHandler) handler).handle(this);
    }

    /**
     * Only one-character inputs get an extra XOR before decode.
     */
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 74;
        }
        return chars;
    }

    // XORs each character with a key that cycles over five values
    private static String decode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
