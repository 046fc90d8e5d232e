/*
 * Once the service form passes its check, this action asks for a login through a dialog. It then
 * runs a task that tests authentication for the form's service descriptor with those credentials.
 * A cancelled dialog ends the action with nothing shown. On success an information notification
 * appears. Any Throwable from the task becomes an error event and does not reach Swing.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Action which asks for credentials and runs the
 * service descriptor task with them on the server.
 */

public class ServiceStartAction extends ContextAction {
    private static final String name = descramble(toCharBuffer(""));
    private static final String description = descramble(toCharBuffer(""));
    private static final String successTitle = descramble(toCharBuffer(""));
    private static final String successMessage = descramble(toCharBuffer(""));
    public static boolean confirmed;
    public static boolean flag;

    private final ServicePanel form;

    public ServiceStartAction(EventContext context, ServicePanel form) {
        super(context, name, description);
        Assert.notNull(form);
        this.form = form;
    }

    public void actionPerformed(ActionEvent e) {
        // Validation comes first, so an invalid form returns before any descriptor is built or any
        // dialog is shown.
        if (!form.isCorrect()) return;

        ServiceDescriptor descriptor = form.getServiceDescriptor();

        LoginDialog loginDialog = new LoginDialog(context);
        // runDialog returns true on cancel, so this early return means the user cancelled.
        if(runDialog(loginDialog)) return;
        String username = loginDialog.getUsername();
        String password = loginDialog.getPassword();
        
        try {
            StartServiceTask task = new StartServiceTask(context, descriptor, username, password);
            // Builds and starts the task and rethrows its failure. Anything thrown goes to the
            // catch below, and the success notice is skipped.
            task.runAndCheck();
            new Notification(context, successTitle, successMessage, JOptionPane.INFORMATION_MESSAGE).show();
        } catch (Throwable exc) {
            new ErrorEvent(context, exc, true).fire();
        }
    }

    /**
     * The dialog is shown, then disposed, and isCanceled is read afterwards. The dialog object's
     * fields can still be read after its window resources are released.
     */
    private boolean runDialog(LoginDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * A one-character input gets an extra XOR with 33 before decoding; other lengths pass through
     * unchanged.
     */
    private static char[] toCharBuffer(String string) {
        char chars[] = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 33);
        }

        return chars;
    }

    // XOR-decodes a string constant with a repeating five-value key
    private static String descramble(char chars[]) {
        // Positions 0 to 4 (mod 5) use keys 89, 67, 38, 17 and 33. For example, index 3 gives the
        // key 17.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 33;
                    break;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
