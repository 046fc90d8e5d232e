/*
 * Runs a GetLogTask for a named log and line count under a localized task label, and exposes the
 * fetched log text. perform starts the task and asserts success, so getLog should be read after
 * perform has returned without throwing. perform returns this to allow chains such as new
 * ResultTask(...).perform().getLog().
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.GetLogTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ResultTask extends ActionTask {
    private static final String resourceKey = xorDecode(toXorChars(""));

    public ResultTask(EventContext context, String logName, int linesCount) {
        super(context, new StringResource(context, resourceKey).toString(), new GetLogTask(context, logName, linesCount));
    }

    public String getLog() {
        // The cast holds because the constructor always passes a GetLogTask as the task.
        return ((GetLogTask) task).getLog2();
    }

    public ResultTask perform() throws Throwable {
        start();
        assertSuccess();
        return this;
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) c[0] = (char) (c[0] ^ 41);
        return c;
    }

    private static String xorDecode(char[] ca) {
        char[] da = ca;
        for (int i = 0; i < da.length; i++) {
            da[i] = (char) (da[i] ^ (
                    i % 5 == 0 ? 66 :
                    i % 5 == 1 ? 75 :
                    i % 5 == 2 ? 40 :
                    i % 5 == 3 ? 73 :
                    41));
        }
        return new String(da).intern();
    }
}
