/*
 * An ActionTask that wraps a ServiceDescriptorsTask for a connection and its service descriptors,
 * using a localized title. execute3 runs the task and then checks its outcome, so callers get a
 * single blocking call.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ServiceTask extends ActionTask {

    /**
     * Resource key set by the static initializer; the constructor resolves it through
     * StringResource for every new instance.
     */
    private static final String title;

    public ServiceTask(EventContext aEventContext, String aConnectionName, ServiceDescriptor[] aDescriptors) {
        super(aEventContext, new StringResource(aEventContext,  title).toString(),
                new com.elrorio.inet.mft.management.ServiceDescriptorsTask(aEventContext, aConnectionName, aDescriptors));
    }

    /**
     * assertSuccess is called only after start, so the outcome check always follows the run.
     */
    public void execute3() throws Throwable {
        start();
        assertSuccess();
    }

    static {
        title = xorDecode(toXorChars(""));
    }

    /**
     * A single-character input is XORed once with a fixed value before xorDecode processes it.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x45;
        }

        return chars;
    }

    /**
     * XORs each char in place with one of five values chosen by its index mod 5, then interns the
     * result.
     */
    private static String xorDecode(char[] stringChars) {
        char[] charArray = stringChars;
        int arrayLength = charArray.length;
        for (int charIndex = 0; arrayLength > charIndex; charIndex++) {
            char currentChar = charArray[charIndex];
            int decodedChar;
            switch (charIndex % 5) {
                case 0:
                    decodedChar = 121;
                    break;
                case 1:
                    decodedChar = 5;
                    break;
                case 2:
                    decodedChar = 127;
                    break;
                case 3:
                    decodedChar = 112;
                    break;
                default:
                    decodedChar = 69;
                    break;
            }

            charArray[charIndex] = (char) (currentChar ^ decodedChar);
        }

        return new String(charArray).intern();
    }
}
