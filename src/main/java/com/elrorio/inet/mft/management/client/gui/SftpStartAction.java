/*
 * Once the SFTP resource form passes its check, this action starts the resource on the server. It
 * asks for a username and password first only when the descriptor says it uses credentials. The
 * values entered are stored on the descriptor, which is then given to a ResourceStartTask. A
 * cancelled dialog ends the action. On success an information notification appears. Any Throwable
 * from the task becomes an error event.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Action which asks for credentials if the SFTP resource uses them
 * and runs the resource task on the server.
 */

final class SftpStartAction extends ContextAction {
    private static final String name = descramble(toCharBuffer(""));
    private static final String description = descramble(toCharBuffer(""));
    private static final String title = descramble(toCharBuffer(""));
    private static final String successMessage = descramble(toCharBuffer(""));
    private static final String failureTitle = descramble(toCharBuffer(""));
    private static final String successTitle = descramble(toCharBuffer(""));

    private final SftpResourcePanel form;

    public SftpStartAction(EventContext context, SftpResourcePanel form) {
        super(context, name, description);
        Assert.notNull(form);
        this.form = form;
    }

    public void actionPerformed(ActionEvent e) {
        if (!form.isCorrect()) return;

        // The cast is outside the try, so a form returning another descriptor type throws a
        // ClassCastException straight to the caller.
        SftpResourceDescriptor descriptor = (SftpResourceDescriptor) form.getDescriptor();

        // Credentials are written into the descriptor object itself. They stay on the object the
        // form returned, and the task sees them through it.
        if (descriptor.getUsingCredentials()) {
            WebDavCredentialsDialog credentialsDialog = new WebDavCredentialsDialog(context);
            // Cancelling returns before the descriptor is changed or any task runs.
            if (runCredentialsDialog(credentialsDialog)) return;
            descriptor.setUsername(credentialsDialog.getUsername());
            descriptor.setPassword(credentialsDialog.getPassword());
        }

        try {
            ResourceStartTask task = new ResourceStartTask(context, descriptor);
            // Starts the task and rethrows its failure. The success notification is shown only
            // when nothing was thrown.
            task.runAndCheck();
            new Notification(context, successTitle, successMessage, JOptionPane.INFORMATION_MESSAGE).show();
        } catch (Throwable exc) {
            new ErrorEvent(context, exc, true).fire();
        }
    }

    /**
     * Shows the dialog, disposes it, and then reads isCanceled. True means the caller must stop.
     */
    private boolean runCredentialsDialog(WebDavCredentialsDialog credentialsDialog) {
        credentialsDialog.setVisible(true);
        credentialsDialog.dispose();
        return credentialsDialog.isCanceled();
    }

    /**
     * A one-character input gets an extra XOR with 71 before decoding; other lengths pass through
     * unchanged.
     */
    private static char[] toCharBuffer(String string) {
        char chars[] = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 71);
        }

        return chars;
    }

    // XOR-decodes a string constant with a repeating five-value key
    private static String descramble(char chars[]) {
        // Positions 0 to 4 (mod 5) use keys 82, 44, 89, 10 and 71. For example, index 12 gives 12
        // % 5 = 2, so the key is 89.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 71;
                    break;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
