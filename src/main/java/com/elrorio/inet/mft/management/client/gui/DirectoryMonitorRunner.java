/*
 * Runs a DirectoryMonitorTask for one named directory inside an ActionTask with a localized title.
 * runAndWait starts the task and then asserts that it succeeded, passing any failure on to the
 * caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class DirectoryMonitorRunner extends ActionTask {

    private static final String TITLE = xorToString(toCharBuffer(""));

    public DirectoryMonitorRunner(EventContext context, String dirName, DirectoryMonitor dirMonitor) {
        // The task is built from the same context, directory name and monitor that this runner
        // receives.
        super(context, new StringResource(context, TITLE).toString(), new com.elrorio.inet.mft.management.DirectoryMonitorTask(context, dirName, dirMonitor));
    }

    public void runAndWait() throws Throwable {
        // start() must come before assertSuccess(), which checks the outcome of the run. Whatever
        // assertSuccess throws leaves runAndWait unchanged.
        start();
        assertSuccess();
    }

    private static char[] toCharBuffer(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4a;
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 51;
                case 1 -> 95;
                case 2 -> 22;
                case 3 -> 89;
                default -> 74;
            };
        }
        return new String(chars).intern();
    }
}
