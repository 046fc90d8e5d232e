/*
 * Context action that tests whether the FTP resource edited in an FtpDescriptorPanel can be
 * started. It returns silently when the panel reports invalid input. If the descriptor uses
 * credentials, it prompts through a WebDavCredentialsDialog, returns if the dialog is cancelled,
 * and otherwise copies the entered username and password into the descriptor. A ResourceStartTask
 * is then run; success shows a notification and any Throwable is fired as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

final class TestConnectionAction extends ContextAction {

    private static final String label = descramble(toCharBuffer(""));
    private static final String successTitle =
            descramble(toCharBuffer(""));
    private static final String successMessage =
            descramble(toCharBuffer(""));
    private static final String name =
            descramble(toCharBuffer(""));
    private static final String description =
            descramble(toCharBuffer(""));
    private static final String errorTitle =
            descramble(toCharBuffer(""));

    /**
     * Required non-null; it supplies both the validity check and the descriptor to test.
     */
    private final FtpDescriptorPanel resource;

    public TestConnectionAction(EventContext context, FtpDescriptorPanel resource) {
        super(context, name, description);
        Assert.notNull(resource);
        this.resource = resource;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        if (!resource.isCorrect()) {
            return;
        }
        // The cast assumes the panel's descriptor is an FtpResourceDescriptor; any other type
        // throws ClassCastException before anything runs.
        FtpResourceDescriptor descriptor = (FtpResourceDescriptor) resource.getDescriptor();
        if (descriptor.getUsingCredentials()) {
            WebDavCredentialsDialog credentialsDialog = new WebDavCredentialsDialog(context);
            // promptCredentials returns true on cancel, so this branch aborts the test, and the
            // descriptor only receives credentials when the dialog was confirmed.
            if (promptCredentials(credentialsDialog)) {
                return;
            } else {
                descriptor.setUsername(credentialsDialog.getUsername());
                descriptor.setPassword(credentialsDialog.getPassword());
            }
        }
        try {
            new ResourceStartTask(context, descriptor).runAndCheck();
            new Notification(context, successTitle, successMessage, 1).show();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    /**
     * The dialog is disposed before its username, password and cancel state are read, so those
     * getters must still answer after dispose.
     */
    private boolean promptCredentials(WebDavCredentialsDialog credentialsDialog) {
        credentialsDialog.setVisible(true);
        credentialsDialog.dispose();
        return credentialsDialog.isCanceled();
    }

    /**
     * Only a one-char input is changed, by XOR with 0x7.
     */
    private static char[] toCharBuffer(String input) {
        char[] buf = input.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= 0x7;
        }
        return buf;
    }

    /**
     * XORs each char in place with 79, 78, 47, 9 or 7 by index mod 5, for example index 8 uses 9;
     * the result is interned.
     */
    private static String descramble(char[] buf) {
        for (int i = 0, n = buf.length; n > i; i++) {
            int shiftValue = 0;
            switch (i % 5) {
                case 0:
                    shiftValue = 79;
                    break;
                case 1:
                    shiftValue = 78;
                    break;
                case 2:
                    shiftValue = 47;
                    break;
                case 3:
                    shiftValue = 9;
                    break;
                default:
                    shiftValue = 7;
                    break;
            }
            buf[i] ^= shiftValue;
        }
        return new String(buf).intern();
    }
}
