/*
 * Task that starts a service. It wraps a StartDomainTask for the named service in an ActionTask
 * whose title is the string resource named by titleKey. runAndCheck starts the task and then
 * asserts success, so a start that fails surfaces as a Throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

/**
 * Start service task.
 */
public final class ServiceStartTask extends ActionTask {

    /**
     * Computed once when the class loads and resolved as a resource again in each constructor
     * call.
     */
    private static final String titleKey = xorDecode(toXorChars(""));

    /**
     * Creates task.
     *
     * @param context     the context
     * @param serviceName the service name
     */
    public ServiceStartTask(EventContext context, String serviceName) {
        super(context,
                new StringResource(context, titleKey).toString(),
                new com.elrorio.inet.mft.management.StartDomainTask(context, serviceName));
    }

    /**
     * Start must run before assertSuccess, which checks the result of that run.
     */
    public void runAndCheck() throws Throwable {
        start();
        assertSuccess();
    }

    /**
     * Changes only a one-character input, XORing that character with 39.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 39;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys picked by index modulo 5, then interns
     * the resulting String.
     */
    private static String xorDecode(char[] cb) {
        for (int i = 0; i < cb.length; i++) {
            char c = cb[i];
            switch (i % 5) {
            case 0:
                c ^= 126;
                break;
            case 1:
                c ^= 120;
                break;
            case 2:
                c ^= 80;
                break;
            case 3:
                c ^= 34;
                break;
            default:
                c ^= 39;
                break;
            }
            cb[i] = c;
        }
        return new String(cb).intern();
    }
}
