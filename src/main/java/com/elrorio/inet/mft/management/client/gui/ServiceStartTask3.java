/*
 * An ActionTask whose title is resolved through StringResource from a fixed key, and whose work is
 * a ServiceCommand built from the service name and descriptor. runAndCheck starts the task and
 * then calls assertSuccess. Anything either call throws reaches the caller through the throws
 * Throwable clause.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ServiceStartTask3 extends ActionTask {

    private static final String titleKey = decodeString(decodeChars(""));

    public ServiceStartTask3(EventContext context, String serviceName, ServiceDescriptor descriptor) {
        super(context, new StringResource(context, titleKey).toString(),
                new com.elrorio.inet.mft.management.ServiceCommand(context, serviceName, descriptor));
    }

    public void runAndCheck() throws Throwable {
        // assertSuccess runs as soon as start returns, so it checks the run that was just started.
        start();
        assertSuccess();
    }

    // Decodes the obfuscated string constants.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR before decodeString runs.
        if (chars.length == 1) {
            chars[0] ^= 0x3c;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each char is XORed with one of five fixed keys, chosen by its position modulo 5.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
