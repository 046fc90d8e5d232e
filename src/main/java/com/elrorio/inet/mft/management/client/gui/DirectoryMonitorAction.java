/*
 * Lets the user define a new directory monitor for one domain in a dialog, then runs it and
 * records it in the table model. actionPerformed loops on the dialog. Each confirmed entry is
 * built into a monitor and checked against the monitors already in the model. It is then checked
 * against the service classes in the client configuration cache, and finally handed to a runner
 * whose normal completion adds it to the model. Errors fire an error event and show the same
 * dialog and panel again, so the entered values stay in place. Cancelling ends the loop with no
 * change.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;

final class DirectoryMonitorAction extends ContextAction {

    
    /**
     * Both arguments are required. The model is where a monitor is added after it runs
     * successfully, and the domain name goes to both the panel and the runner.
     */
    public DirectoryMonitorAction(EventContext context, String domainName, DirectoryMonitorTableModel monitorRepository) {
        super(context, actionName, actionDescription);

        Assert.notNull(monitorRepository);
        this.monitorRepository = monitorRepository;

        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public void actionPerformed(ActionEvent event) {
        // The mode flag is read once per invocation and decides only how a duplicate monitor is
        // handled further down.
        int mode = ControlFlags.mode;
        DirectoryMonitorPanel content = new DirectoryMonitorPanel(context, domainName);
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitle).toString(), content, context);

        // The loop ends when the user cancels, when the service check fails, or when the run and
        // the add both succeed. Any Throwable from the check, the runner or the add shows the
        // dialog again.
        while (true) {
            boolean canceled = showDialog(dialog);
            if (canceled)
                break;

            DirectoryMonitor monitor = content.buildMonitor();
            // A monitor already in the model brings up a notice naming it. When mode is zero the
            // dialog comes back; otherwise the flow goes on and runs the monitor anyway.
            if (monitorRepository.containsMonitor(monitor)) {
                notifyMonitorName(monitor);
                if (mode == 0)
                    continue;
            }

            try {
                // If the service class is missing, the user is notified and the action returns
                // without showing the dialog again.
                if (!checkServiceDescriptor())
                    return;

                DirectoryMonitorRunner runner = new DirectoryMonitorRunner(context, domainName, monitor);
                // The model is updated only after runAndWait returns normally, so a monitor whose
                // run throws is never added.
                runner.runAndWait();
                monitorRepository.addMonitor(monitor);
                break;
            } catch (Throwable e) {
                new ErrorEvent(context, e, true).fire();
            }
        }
    }

    /**
     * Shows the dialog, disposes it once setVisible returns, and reports whether the user
     * cancelled. The same dialog object is shown again on the next pass of the loop.
     */
    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();

        return dialog.isCanceled();
    }

    private void notifyMonitorName(DirectoryMonitor monitor) {
        new Notification(context, notificationTitle, monitorNotificationMessage)
            .show(monitor.getName());
    }

    private boolean checkServiceDescriptor() throws Throwable {
        // The failure notice shows the name from the cached license information, not a fixed
        // reason.
        ClientConfigurationCache cache = ClientConfigurationCache.getInstance(context);
        if (!cache.hasServiceClass(DirectoryMonitorServiceDescriptor.class)) {
            notifyFailure(cache.getLicenseInfo().getName());
            return false;
        }

        return true;
    }

    private void notifyFailure(String reason) {
        (new Notification(context, errorTitle, errorMessage, 0)).show(reason);
    }


    private static final String actionName;

    private static final String actionDescription;

    private static final String dialogTitle;

    private static final String notificationTitle;

    private static final String monitorNotificationMessage;

    private static final String errorTitle;

    private static final String errorMessage;

    /**
     * This is the model that duplicate checks read and successful monitors are added to.
     */
    private final DirectoryMonitorTableModel monitorRepository;
    private final String domainName;

    static {
        // Resource keys for the action, the dialog and the notices are built once at class load
        // through toCharBuffer and descramble.
        actionName = descramble(toCharBuffer(""));
        dialogTitle = descramble(toCharBuffer(""));
        notificationTitle = descramble(toCharBuffer(""));
        monitorNotificationMessage = descramble(toCharBuffer(""));
        errorTitle = descramble(toCharBuffer(""));
        errorMessage = descramble(toCharBuffer(""));
        actionDescription = descramble(toCharBuffer(""));
    }

    /**
     * Copies the literal into a mutable array for descramble. Only a one-character input gets an
     * extra XOR on its single character before the main pass.
     */
    private static char[] toCharBuffer(String s) {
        char[] buffer = s.toCharArray();
        if (buffer.length == 1)
            buffer[0] ^= 'x';
        return buffer;
    }

    // Reverses the XOR encoding of the string constants
    private static String descramble(char[] buffer) {
        // Each character is XORed with the key for its position modulo 5, so positions 0, 5, 10
        // and so on share one key. The result is interned, so equal keys share one String
        // instance.
        for (int a = 0, n = buffer.length; a < n; a++) {
            buffer[a] ^=
                (a % 5 == 0) ? 'K' :
                (a % 5 == 1) ? '6' :
                (a % 5 == 2) ? '(' :
                (a % 5 == 3) ? 'H' : 'x';
        }
        return new String(buffer).intern();
    }
}
