/*
 * A ContextAction, labelled by name and description keys, that starts a service from the settings
 * in a DbStoreServicePanel. On each invocation it first checks the panel with isCorrect. It then
 * takes the panel's ServiceDescriptor, runs ServiceStartAction2 with startAndAwait, and shows a
 * success notification. Any Throwable from starting or from the notification is fired as an
 * ErrorEvent instead of escaping actionPerformed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class StartServiceAction extends ContextAction {

    private static final String messageKey = decodeString(decodeChars(""));
    private static final String successTitleKey = decodeString(decodeChars(""));
    private static final String descriptionKey = decodeString(decodeChars(""));
    private static final String nameKey = decodeString(decodeChars(""));

    private final DbStoreServicePanel panel;

    public StartServiceAction(EventContext context, DbStoreServicePanel panel) {
        super(context, nameKey, descriptionKey);
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        // If the panel is invalid, the action ends before any descriptor is read or any start is
        // tried.
        if (! this.panel.isCorrect()) {
            return;
        }
        ServiceDescriptor descriptor = this.panel.getServiceDescriptor();
        try {
            new ServiceStartAction2(this.context, descriptor).startAndAwait();
            // The success notification is shown only after startAndAwait returns normally.
            new Notification(this.context, successTitleKey, messageKey, 1).show();
        } catch (Throwable ex) {
            // Because the catch takes Throwable, Errors are also turned into an ErrorEvent.
            new ErrorEvent(this.context, ex, true).fire();
        }
    }

    // Decodes the obfuscated string constants.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR before decodeString runs.
        if (chars.length == 1) {
            chars[0] ^= 0x53;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each char is XORed with one of five fixed keys, chosen by its position modulo 5.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
