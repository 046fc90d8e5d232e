/*
 * ActionTask that wraps a TestAuthenticationServiceTask for a service descriptor and a username
 * and password, titled with a resolved string resource. runAndCheck starts it and then checks the
 * outcome, so the caller sees a failure as a thrown Throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.TestAuthenticationServiceTask;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class StartServiceTask extends ActionTask {
    private static final String title = xorDecode(toXorChars(""));

    /**
     * The title is resolved once, when the task is built, and passed to ActionTask together with
     * the inner task.
     */
    public StartServiceTask(EventContext context, ServiceDescriptor serviceDescriptor, String username, String password) {
        super(context, new StringResource(context, title).toString(),
                new TestAuthenticationServiceTask(context, serviceDescriptor, username, password));
    }

    /**
     * start must come before assertSuccess, which checks the outcome of that run. Anything either
     * call throws reaches the caller unchanged.
     */
    public void runAndCheck() throws Throwable {
        start();
        assertSuccess();
    }

    /**
     * A one-character input gets an extra XOR with 49 before decoding; other lengths pass through
     * unchanged.
     */
    private static char[] toXorChars(String string) {
        char chars[] = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 49);
        }

        return chars;
    }

    // XOR-decodes a string constant with a repeating five-value key
    private static String xorDecode(char chars[]) {
        // Positions 0 to 4 (mod 5) use keys 18, 87, 102, 66 and 49. For example, index 4 gives the
        // key 49.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 49;
                    break;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
