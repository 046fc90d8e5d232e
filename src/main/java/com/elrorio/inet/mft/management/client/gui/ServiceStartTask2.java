/*
 * Task that runs a DomainServiceOperation for one descriptor in a domain, with a title taken from
 * a StringResource lookup of a decoded key.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DomainServiceOperation;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ServiceStartTask2 extends ActionTask {

    public ServiceStartTask2(EventContext context, String domain, ServiceDescriptor descriptor) {
        super(context, new StringResource(context, title).toString(), new DomainServiceOperation(context, domain, descriptor));
    }

    /**
     * Runs the operation, then calls assertSuccess, so callers get a failure as a thrown Throwable
     * and not as a return value.
     */
    public void runAndCheck() throws Throwable {
        start();
        assertSuccess();
    }

    private static final String title;

    static {
        title = xorDecode(toXorChars(""));
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 83;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys chosen by index mod 5, then interns the
     * string.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= (i % 5 == 0) ? 121 : (i % 5 == 1) ? 34 : (i % 5 == 2) ? 77 : (i % 5 == 3) ? 16 : 83;
        }
        return new String(chars).intern();
    }
}
