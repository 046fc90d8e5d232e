/*
 * An ActionTask that wraps a StatisticsTask for one server URL under a localized title. execute2
 * runs the task, checks its outcome and returns this loader, so a caller can chain it straight
 * into getStatistics.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

public final class StatisticsLoader extends ActionTask {

    private static final String title;

    public StatisticsLoader(EventContext aEventContext, String aServerUrl) {
        super(aEventContext, new StringResource(aEventContext, title).toString(), new com.elrorio.inet.mft.management.StatisticsTask(aEventContext, aServerUrl));
    }

    /**
     * The cast holds because the constructor always passes a StatisticsTask; call this after
     * execute2 so that the task has run.
     */
    public Statistics getStatistics() {
        return ((com.elrorio.inet.mft.management.StatisticsTask)task).getStatistics();
    }

    /**
     * Returns this so that a caller can write new StatisticsLoader(context,
     * url).execute2().getStatistics().
     */
    public StatisticsLoader execute2() throws Throwable {
        start();
        assertSuccess();
        return this;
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
            chars[0] ^= 0x1b;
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
                    decodedChar = 9;
                    break;
                case 1:
                    decodedChar = 61;
                    break;
                case 2:
                    decodedChar = 24;
                    break;
                case 3:
                    decodedChar = 71;
                    break;
                default:
                    decodedChar = 27;
                    break;
            }

            charArray[charIndex] = (char) (currentChar ^ decodedChar);
        }

        return new String(charArray).intern();
    }
}
