/*
 * A console event with no parameters that asks for the help text. accept passes it to a
 * HelpHandler, and ConsoleEventHandler answers it with the usage of every command. getName returns
 * a fixed static name and getParametersString returns an empty string.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.PendingMessage;
import com.elrorio.inet.Session;
import com.elrorio.util.event.EventHandler;

public final class HelpEvent extends PendingMessage {

    private static final String name = decode(decodeChars(""));

    public HelpEvent(Session session) {
        super(session);
    }

    public String getName() {
        return name;
    }

    public String getParametersString() {
        return "";
    }

    /**
     * The cast assumes the dispatcher passes a HelpHandler; any other handler type throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((HelpHandler) handler).handle(this);
    }

    /**
     * Only one-character inputs get an extra XOR; all others are returned unchanged.
     */
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 18;
        }
        return chars;
    }

    // XORs each character with a key that cycles over five values
    private static String decode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[i] ^= key;
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
