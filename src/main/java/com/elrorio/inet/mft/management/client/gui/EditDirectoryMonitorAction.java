/*
 * Context action that edits the directory monitor in the selected table row and pushes the change
 * to the named service. actionPerformed first checks through ClientConfigurationCache that the
 * directory monitor service is available. It then maps the selected view row to a model index and
 * shows a dialog with a DirectoryMonitorPanel for that monitor. On confirmation it builds a new
 * monitor, runs a DirectoryMonitorRunner and stores the result in the monitor list. Failures in
 * the check or the update are fired as an ErrorEvent rather than thrown.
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
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditDirectoryMonitorAction extends ContextAction {

    private static final String NAME_KEY = descramble(toCharBuffer(""));

    private static final String DESCRIPTION_KEY = descramble(toCharBuffer(""));

    private static final String DIALOG_TITLE_KEY = descramble(toCharBuffer(""));
    private static final String NOTIFICATION_TITLE_KEY = descramble(toCharBuffer(""));
    private static final String MESSAGE_KEY = descramble(toCharBuffer(""));

    private final JTable table;
    private final DirectoryMonitorTableModel monitorList;
    private final String serviceName;

    public EditDirectoryMonitorAction(EventContext context, String serviceName, JTable table,
                                      DirectoryMonitorTableModel monitorList) {
        super(context, NAME_KEY, DESCRIPTION_KEY);

        Assert.notNull(table);
        this.table = table;
        Assert.notNull(monitorList);
        this.monitorList = monitorList;
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    public void actionPerformed(ActionEvent e) {
        if (!checkService()) return;

        int selectedRow = table.getSelectedRow();
        if (-1 == selectedRow) return;

        TableSorter sorterModel = (TableSorter) table.getModel();
        // The table model must be a TableSorter; modelIndex turns the visible, possibly sorted row
        // into the index that monitorList uses.
        int index = sorterModel.modelIndex(selectedRow);
        DirectoryMonitor monitor = monitorList.getMonitor(index);
        DirectoryMonitorPanel panel = new DirectoryMonitorPanel(context, serviceName, monitor);
        StandardDialog dialog = new StandardDialog(null,
                new StringResource(context, DIALOG_TITLE_KEY).toString(), panel, context);
        // confirmDialog returns true when the dialog was cancelled, so a cancel returns here and
        // leaves the service and the list unchanged.
        if (confirmDialog(dialog)) return;

        DirectoryMonitor newMonitor = panel.buildMonitor();
        try {
            DirectoryMonitorRunner runner = new DirectoryMonitorRunner(context, serviceName, newMonitor);
            runner.runAndWait();
            // The list is updated only after runAndWait returns without throwing, so a failed
            // update keeps the old monitor in the table.
            monitorList.setMonitor(index, newMonitor);
        } catch (Throwable throwable) {
            new ErrorEvent(context, throwable, true).fire();
        }
    }

    private boolean confirmDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private boolean checkService() {
        try {
            // When the service class is missing, the user sees a notification naming the current
            // license, and false stops the action. Any error while reading the cache is fired as
            // an ErrorEvent and also returns false.
            ClientConfigurationCache cache = ClientConfigurationCache.getInstance(context);
            if (cache.hasServiceClass(DirectoryMonitorServiceDescriptor.class)) return true;

            showNotification(cache.getLicenseInfo().getName());
            return false;
        } catch (Throwable throwable) {
            new ErrorEvent(context, throwable, true).fire();
            return false;
        }
    }

    private void showNotification(String reason) {
        new Notification(context, NOTIFICATION_TITLE_KEY, MESSAGE_KEY).show(reason);
    }

    private static char[] toCharBuffer(String str) {
        char[] clear = str.toCharArray();
        if (clear.length == 1) clear[0] ^= 35;
        return clear;
    }

    private static String descramble(char[] ciphered) {
        char[] plain = ciphered;
        for (int i = 0, plainLength = plain.length; i < plainLength; i++) {
            plain[i] ^= (char) (0 == i % 5 ? 83 : 1 == i % 5 ? 24 : 2 == i % 5 ? 27 : 3 == i % 5 ? 90 : 35);
        }
        return new String(plain).intern();
    }
}
