/*
 * Runs a DomainListOperation inside an ActionTask with a localized title, then exposes the domains
 * it fetched as descriptors. Callers call load() first and getDomains() afterwards. load
 * propagates whatever assertSuccess throws when the operation did not succeed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DomainListOperation;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

public final class DomainListTask extends ActionTask {
    /**
     * Resource key for the task title, resolved through StringResource in the constructor.
     */
    private static final String titleKey = decode(prepare(""));

    public DomainListTask(EventContext context) {
        // The operation handed to ActionTask is what getDomains later reads back from the task
        // field.
        super(context, (new StringResource(context, titleKey)).toString(), true, new DomainListOperation(context));
    }

    public DomainDescriptor[] getDomains() {
        // The cast matches the DomainListOperation the constructor passes to ActionTask.
        return ((DomainListOperation)this.task).getDomains();
    }

    /**
     * Starts the task, asserts success, and returns this so calls can chain as new
     * DomainListTask(context).load().getDomains().
     */
    public DomainListTask load() throws Throwable {
        this.start();
        this.assertSuccess();
        return this;
    }

    // Decodes the masked string constants of this class
    private static char[] prepare(String s) {
        // One-character input gets an extra XOR first; other lengths are returned unchanged as a
        // new array.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x29;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // XORs each char with a key picked by index modulo 5; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
