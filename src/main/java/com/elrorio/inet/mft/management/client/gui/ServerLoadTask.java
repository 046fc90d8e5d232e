/*
 * Runs a server action request as an ActionTask, named by a localized string resource. runTask
 * starts the task and then asserts success, so a failed request surfaces as a thrown error.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ServerActionRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ServerLoadTask extends ActionTask {
    private static final String nameKey = xorDecode(toXorChars(""));

    public ServerLoadTask(EventContext context) {
        super(context, (new StringResource(context, nameKey)).toString(), new ServerActionRequest(context));
    }

    /**
     * start must come before assertSuccess, which checks the outcome of that run.
     */
    public void runTask() throws Throwable {
        start();
        assertSuccess();
    }

    /**
     * A one-character input is XORed once more with the fifth key value.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'i';
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value key.
    @SuppressWarnings("empty-statement")
    private static String xorDecode(char[] chars) {
        // Changes the array in place with a key chosen by index modulo 5; the result is interned.
        char[] cArray = chars;
        for (int i = 0, length = chars.length; i < length; i++) {
            int keyChar;
            switch (i % 5) {
                case 0:
                    keyChar = 67;
                    break;
                case 1:
                    keyChar = 56;
                    break;
                case 2:
                    keyChar = 121;
                    break;
                case 3:
                    keyChar = 87;
                    break;
                default:
                    keyChar = 105;
            }
            cArray[i] = (char) (cArray[i] ^ keyChar);
        }
        return new String(cArray).intern();
    }
}
