/*
 * Saves one account for a named service by wrapping a SetAccountTask in an ActionTask with a
 * localized title. startAndCheck runs the task and surfaces a failure as a thrown Throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.SetAccountTask;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

public final class LoadAccountTask
        extends ActionTask {

    private static final String titleKey;

    static {
        titleKey = decodeString(toXorChars(""));

    }

    public LoadAccountTask(EventContext ce, String serviceName, Account ma) {
        // The title is looked up through StringResource on every construction.
        super(ce, new StringResource(ce, titleKey).toString(), new SetAccountTask(ce, serviceName, ma));
    }

    /**
     * assertSuccess is called right after start returns, and anything it throws reaches the
     * caller. CopyAccountAction relies on this to decide whether to show its dialog again.
     */
    public void startAndCheck()
            throws Throwable {
        start();
        assertSuccess();
    }

    // single-character strings get an extra XOR before decoding
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // For a one-character input, the net mask at index 0 is 73 ^ 99 = 42.
            chars[0] ^= 73;
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value rolling key
    private static String decodeString(char[] encodedChars) {
        // Decodes in place on the fresh array from toXorChars.
        char[] decodedChars = encodedChars;
        int i = 0, size = decodedChars.length;
        while (i < size) {
            char c = decodedChars[i];
            switch (i % 5) {
                case 0:
                    c ^= 99;
                    break;
                case 1:
                    c ^= 62;
                    break;
                case 2:
                    c ^= 120;
                    break;
                case 3:
                    c ^= 10;
                    break;
                default:
                    c ^= 73;
                    break;
            }
            decodedChars[i++] = c;
        }
        return new String(decodedChars).intern();
    }

}
