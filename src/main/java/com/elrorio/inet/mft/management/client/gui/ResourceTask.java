/*
 * ActionTask that stores a named resource descriptor through a StoreResourceTask, with a localized
 * title; the three-argument ActionTask constructor makes it cancelable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StoreResourceTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.resources.ResourceDescriptor;

final class ResourceTask extends ActionTask {

    private static final String TITLE_KEY = xorDecode(toXorChars(""));

    public ResourceTask(EventContext context, String resourceName, ResourceDescriptor descriptor) {
        super(context, new StringResource(context, TITLE_KEY).toString(),
                new StoreResourceTask(context, resourceName, descriptor));
    }

    public void runAndWait() throws Throwable {
        // Starts the task and then calls assertSuccess, so the caller gets whatever that check
        // throws rather than only the done message from onDone.
        start();
        assertSuccess();
    }

    private static char[] toXorChars(String str) {
        char[] clear = str.toCharArray();
        if (clear.length == 1) clear[0] ^= 115;
        return clear;
    }

    private static String xorDecode(char[] ciphered) {
        char[] plain = ciphered;
        for (int i = 0, plainLength = plain.length; i < plainLength; i++) {
            plain[i] ^= (char) (0 == i % 5 ? 32 : 1 == i % 5 ? 100 : 2 == i % 5 ? 81 : 3 == i % 5 ? 74 : 115);
        }
        return new String(plain).intern();
    }
}
