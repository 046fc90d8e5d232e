/*
 * Swing action that starts a WebDAV resource described by a WebDavResourcePanel. Nothing happens
 * unless the panel's input is correct. If the descriptor uses credentials, a
 * WebDavCredentialsDialog asks for them and writes them into the descriptor before a
 * ResourceStartTask runs. Success shows a notification; any failure fires an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

final class WebDavConnectAction extends ContextAction {

    private final WebDavResourcePanel descriptorSource;

    public WebDavConnectAction(EventContext context, WebDavResourcePanel descriptorSupport) {
        super(context, name, description);
        Assert.notNull(descriptorSupport);
        this.descriptorSource = descriptorSupport;
    }

    public void actionPerformed(ActionEvent e) {
        if (!descriptorSource.isCorrect()) {
            return;
        }

        // The cast assumes the panel always supplies a WebDavResourceDescriptor.
        WebDavResourceDescriptor descriptor = (WebDavResourceDescriptor) descriptorSource.getDescriptor();
        if (descriptor.getUsingCredentials()) {

            final WebDavCredentialsDialog dialog = new WebDavCredentialsDialog(context);
            // showDialog returns true on cancel, which aborts the connect without starting the
            // task.
            if (showDialog(dialog)) {
                return;
            }

            // Username and password are set on the descriptor returned by the panel, so the start
            // task below sees them.
            descriptor.setUsername(dialog.getUsername());
            descriptor.setPassword(dialog.getPassword());
        }

        try {
            // runAndCheck is expected to throw on failure, so the success notice appears only when
            // the start succeeded.
            new ResourceStartTask(context, descriptor).runAndCheck();
            new Notification(context, successTitle, successMessage, 1).show();
        } catch (Throwable th) {
            new ErrorEvent(context, th, true).fire();
        }
    }

    private boolean showDialog(WebDavCredentialsDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private static final String successMessage;
    private static final String successTitle;
    private static final String description;
    private static final String extraText = descramble(toCharBuffer(""));
    private static final String spareText;
    private static final String name;

    static {
        successMessage = descramble(toCharBuffer(""));
        successTitle = descramble(toCharBuffer(""));
        description = descramble(toCharBuffer(""));
        spareText = descramble(toCharBuffer(""));
        name = descramble(toCharBuffer(""));
    }

    private static char[] toCharBuffer(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 70;
        }
        return chars;
    }

    private static String descramble(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= (i % 5 == 0) ? 64 : (i % 5 == 1) ? 21 : (i % 5 == 2) ? 43 : (i % 5 == 3) ? 64 : 70;
        }
        return new String(chars).intern();
    }
}
