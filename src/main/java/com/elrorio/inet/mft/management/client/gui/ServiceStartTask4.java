/*
 * An ActionTask that starts a service in a given domain through a ServiceStarter built from the
 * domain and service names. The task's title is a decoded resource key resolved through
 * StringResource at construction. execute7 calls start and then assertSuccess, so whatever either
 * method throws propagates to the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ServiceStarter;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ServiceStartTask4 extends ActionTask {

    private static final String title = xorDecode(toXorChars(""));


    public ServiceStartTask4(EventContext context, String domainName, String serviceName) {
        // The title is resolved once here with String.valueOf, not on each run.
        super(context, String.valueOf(new StringResource(context, title)), new ServiceStarter(context, domainName, serviceName));
    }

    /**
     * Declared to throw Throwable, so callers must handle any exception from start or
     * assertSuccess; assertSuccess runs only if start returns normally.
     */
    public void execute7() throws Throwable {
        start();
        assertSuccess();
    }

    /**
     * Only a one-char input is altered, XORed with 2, the same value as xorDecode's default mask
     * 0x02.
     */
    private static char [] toXorChars(String src) {
        char [] chars = src.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 2;
        }

        return chars;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String xorDecode(char [] chars) {
        char [] nchar = chars;
        // Mask cycle is 0x56, 0x7b, 0x4d, 0x41, 0x02, for example position 5 uses 0x56.
        for (int i = 0, len = nchar.length; i < len; i++) {
            int mask = 0;
            switch(i % 5){
                case 0:
                    mask = 0x56;
                    break;
                case 1:
                    mask = 0x7b;
                    break;
                case 2:
                    mask = 0x4d;
                    break;
                case 3:
                    mask = 0x41;
                    break;
                default:
                    mask = 0x02;
                    break;
            }
            nchar[i] ^= mask;
        }

        return String.valueOf(nchar).intern();
    }
}
