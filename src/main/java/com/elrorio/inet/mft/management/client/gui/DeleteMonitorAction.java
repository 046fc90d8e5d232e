/*
 * Deletes the directory monitor selected in a sorted table. The selected view row is mapped to a
 * model index, and the user is asked to confirm with the monitor's name. ServiceStartTask4 then
 * runs for the server name and monitor name, and the row leaves the DirectoryMonitorTableModel
 * only when that call returns. Any Throwable is reported as an ErrorEvent and the row stays.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DeleteMonitorAction extends ContextAction {
	private static final String deleteName = descramble(toCharBuffer(""));
	private static final String deleteDescription = descramble(toCharBuffer(""));
	private static final String confirmTitle = descramble(toCharBuffer(""));
	private static final String confirmMessage = descramble(toCharBuffer(""));
	private final JTable table;
	private final DirectoryMonitorTableModel monitorList;
	private final String serverName;

	public DeleteMonitorAction(EventContext context, String serverName, JTable table, DirectoryMonitorTableModel monitorList) {
		super(context, deleteName, deleteDescription);
		Assert.notNull(table);
		this.table = table;
		Assert.notNull(monitorList);
		this.monitorList = monitorList;
		Assert.notNull(serverName);
		this.serverName = serverName;
	}

	public void actionPerformed(ActionEvent e) {
		int index = table.getSelectedRow();
		// getSelectedRow returns -1 when no row is selected, so nothing happens.
		if (index == -1) {
			return;
		}
		// The table model must be a TableSorter, and monitorList is indexed by model row. Once
		// sorting applies, view row 0 may show model row 3, so the view index cannot be used
		// directly.
		index = ((TableSorter) table.getModel()).modelIndex(index);
		DirectoryMonitor selected = monitorList.getMonitor(index);
		if (!confirmDelete(selected)) {
			return;
		}
		try {
			new ServiceStartTask4(context, this.serverName, selected.getName()).execute7();
			// Reached only when execute7 returns normally, so the list keeps the monitor whenever
			// the server call throws.
			monitorList.removeMonitor(index);
		} catch (Throwable ex) {
			new ErrorEvent(context, ex, true).fire();
		}
	}

	private boolean confirmDelete(DirectoryMonitor monitor) {
		// Returns the user's choice; false stops the deletion before any server call is made.
		return new Confirmation(context, confirmTitle, confirmMessage).show(monitor.getName());
	}

	private static char[] toCharBuffer(String x)
	{
		char[] y = x.toCharArray();
		if (y.length == 1) y[0] ^= 39;
		return y;
	}

	// XOR-decodes the characters with a five-character key
	private static String descramble(final char[] y)
	{
		char[] k = {0x6c, 0x7b, 0x21, 0x45, 0x27};
		for (int l = 0; l < y.length; l++)
		{
			y[l] = (char) (y[l] ^ k[l % 5]);
		}
		return new String(y).intern();
	}
}
