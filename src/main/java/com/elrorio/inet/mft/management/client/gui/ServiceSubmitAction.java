/*
 * Submits a service form. It validates the panel, reads its ServiceDescriptor, starts and verifies
 * a StartServiceTask2, and then shows a success notification. Any failure is reported as an
 * ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

public final class ServiceSubmitAction extends ContextAction {
    private final ServicePanel form;

    public ServiceSubmitAction(EventContext context, ServicePanel form) {
        // The static name and description below are initialized when the class loads, so they are
        // set before this super call even though they are declared later.
        super(context, actionName, actionDescription);
        Assert.notNull(form);
        this.form = form;
    }

    public void actionPerformed(ActionEvent e) {
        // An invalid form ends the action without starting anything.
        if (!form.isCorrect()) return;
        ServiceDescriptor desc = form.getServiceDescriptor();
        // A null descriptor also ends the action silently, without a task or notification.
        if (desc == null) return;
        try {
            StartServiceTask2 task = new StartServiceTask2(context, desc);
            task.startAndVerify();
            // The success notification appears only after startAndVerify returns normally.
            new Notification(context, successTitle, successMessage, 1).show();
        }
        catch (Throwable t) {
            // Any Throwable from building or verifying the task is fired as an ErrorEvent, so
            // nothing escapes actionPerformed.
            new ErrorEvent(context, t, true).fire();
        }
    }

    private static final String actionName = xorToString(toCharBuffer(""));

    private static final String actionDescription = xorToString(toCharBuffer(""));

    private static final String successMessage = xorToString(toCharBuffer(""));

    private static final String successTitle = xorToString(toCharBuffer(""));

    public static int instanceCount = 0;
    public static int usageCount;

    private static char[] toCharBuffer(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3a;
        }
        return chars;
    }

    /**
     * Applies positional XOR keys that cycle every five chars and interns the resulting string.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 99;
                case 1 -> 5;
                case 2 -> 88;
                case 3 -> 108;
                default -> 58;
            };
        }
        return new String(chars).intern();
    }
}
