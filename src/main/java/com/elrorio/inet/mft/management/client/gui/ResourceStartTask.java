/*
 * Task that tests whether a resource works. It wraps a TestResourceTask for the given resource
 * descriptor in an ActionTask whose title is the string resource named by titleKey. runAndCheck
 * starts the task and then asserts success, so a failed test reaches the caller as a Throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Task that checks if a resource works.
 */
public final class ResourceStartTask extends ActionTask {

    /**
     * Computed once when the class loads and looked up as a resource again each time the
     * constructor runs.
     */
    private static final String titleKey = xorDecode(toXorChars(""));

    /**
     * Creates task.
     *
     * @param context    the context
     * @param descriptor the resource descriptor
     */
    public ResourceStartTask(EventContext context, ResourceDescriptor descriptor) {
        super(context,
                new StringResource(context, titleKey).toString(),
                new com.elrorio.inet.mft.management.TestResourceTask(context, descriptor));
    }

    /**
     * Start must come first; assertSuccess judges the outcome of that run.
     */
    public void runAndCheck() throws Throwable {
        start();
        assertSuccess();
    }

    /**
     * Changes only a one-character input, XORing that character with 93.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 93;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by its index modulo 5, then
     * returns the interned String.
     */
    private static String xorDecode(char[] cb) {
        for (int i = 0; i < cb.length; i++) {
            char c = cb[i];
            switch (i % 5) {
            case 0:
                c ^= 12;
                break;
            case 1:
                c ^= 56;
                break;
            case 2:
                c ^= 119;
                break;
            case 3:
                c ^= 2;
                break;
            default:
                c ^= 93;
                break;
            }
            cb[i] = c;
        }
        return new String(cb).intern();
    }
}
