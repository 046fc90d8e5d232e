/*
 * Runs a ManagerRequest as a long GUI task and reports completion on an event context. execute
 * runs the request and copies its error into the inherited error field. onDone then posts a status
 * message only when that field is still null, so a failed request produces no done message.
 * Subclasses supply the title and the request, and the constructors assert that both the context
 * and the request are non-null.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ManagerRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StatusEvent;
import com.elrorio.util.gui.tools.LongTask;
import com.elrorio.util.gui.tools.StringResource;

public abstract class ActionTask extends LongTask {

    public static int taskCount = 0;

    private static final String DONE_MESSAGE_KEY = xorDecode(toXorChars(""));

    protected final EventContext context;
    protected final ManagerRequest task;

    protected ActionTask(EventContext context, String title, boolean cancelable, ManagerRequest task) {
        super(title, cancelable);

        Assert.notNull(context);
        this.context = context;
        Assert.notNull(task);
        this.task = task;
    }

    protected ActionTask(EventContext context, String title, ManagerRequest task) {
        super(title, true);

        Assert.notNull(context);
        this.context = context;
        Assert.notNull(task);
        this.task = task;
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    protected void execute() throws Exception {
        task.run();
        // onDone decides success only from error, so the request's own error has to be copied here
        // after run returns.
        error = task.getError();
    }

    @Override
    protected void onDone() {
        super.onDone();

        if (null == error) {
            new StatusEvent(context, new StringResource(context, DONE_MESSAGE_KEY).toString()).fire();
        }
    }

    protected EventContext getContext() {
        return context;
    }

    private static char[] toXorChars(String str) {
        char[] clear = str.toCharArray();
        if (clear.length == 1) clear[0] ^= 98;
        return clear;
    }

    private static String xorDecode(char[] ciphered) {
        char[] plain = ciphered;
        // Works in place: each char is XORed with a key that repeats every five positions, and the
        // result is returned as an interned String.
        for (int i = 0, plainLength = plain.length; i < plainLength; i++) {
            plain[i] ^= (char) (0 == i % 5 ? 21 : 1 == i % 5 ? 9 : 2 == i % 5 ? 117 : 3 == i % 5 ? 80 : 98);
        }
        return new String(plain).intern();
    }
}
