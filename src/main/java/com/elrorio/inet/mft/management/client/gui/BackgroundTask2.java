/*
 * Runs a management operation, built from a key alias, a keystore password and a
 * self-signed-certificate flag, as an ActionTask whose title comes from a localized string
 * resource. Callers use execute4, which starts the task and then checks its result. The title key
 * is computed once at class load by the two XOR helpers at the end of the class.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ManagementOperation;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class BackgroundTask2 extends ActionTask {

    private static final String titleKey =
            xorDecode(toXorChars(""));

    /**
     * The title is resolved through StringResource inline in the super call, because no statement
     * may run before the superclass constructor.
     */
    public BackgroundTask2(EventContext ctx, String keyAlias, String keystorePassword, boolean allowGeneratingSelfSignedCert) {
        super(ctx, new StringResource(ctx, titleKey).toString(), new ManagementOperation(ctx, keyAlias, keystorePassword, allowGeneratingSelfSignedCert));
    }

    /**
     * start is called before assertSuccess so that the check sees this run's outcome; any failure
     * reaches the caller as the declared Throwable.
     */
    public void execute4() throws Throwable {
        start();
        assertSuccess();
    }

    /**
     * Only a literal of exactly one char has that char XORed with 0x77 here; empty or longer
     * literals pass through unchanged to xorDecode.
     */
    private static char[] toXorChars(String literal) {
        char[] chars = literal.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x77;
        }
        return chars;
    }

    /**
     * Each char is XORed in place with a mask chosen by its index mod 5 (9, 115, 25, 82, 119 for
     * remainders 0 to 4), so index 7 uses 25; the result is interned so equal keys share one
     * instance.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; len > i; i++) {
            int mask = 0;
            switch (i % 5) {
                case 0:
                    mask = 9;
                    break;
                case 1:
                    mask = 115;
                    break;
                case 2:
                    mask = 25;
                    break;
                case 3:
                    mask = 82;
                    break;
                default:
                    mask = 119;
                    break;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }
}
