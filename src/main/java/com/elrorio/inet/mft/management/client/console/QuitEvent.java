/*
 * A console event with no parameters that asks the client to quit. accept passes it to a
 * QuitHandler; ConsoleEventHandler answers it by notifying the server, closing the sessions and
 * exiting the JVM. The name is a fixed static string and the parameters string is empty.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.PendingMessage;
import com.elrorio.inet.Session;
import com.elrorio.util.event.EventHandler;

public final class QuitEvent extends PendingMessage {

    private static final String name = decode(decodeChars(""));

    public QuitEvent(Session session) {
        super(session);
    }

    public String getName() {
        return name;
    }

    public String getParametersString() {
        return "";
    }

    /**
     * The cast assumes a QuitHandler; any other handler type throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((QuitHandler) handler).handle(this);
    }

    /**
     * Only one-character inputs get an extra XOR; empty and longer inputs are returned unchanged.
     */
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 101;
        }
        return chars;
    }

    // XORs each character with a key that cycles over five values
    private static String decode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
