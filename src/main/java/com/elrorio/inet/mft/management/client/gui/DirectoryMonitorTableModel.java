/*
 * A Swing table model backed by an ordered list of DirectoryMonitor objects, one per row, with
 * nine columns. Every mutator changes the list first and then fires tableDataChanged, so attached
 * tables redraw fully. moveUp and moveDown return the row's new index. getValueAt converts the
 * timeout and the quota into display numbers. Column headers come from decoded keys resolved
 * through StringResource.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class DirectoryMonitorTableModel
extends AbstractTableModel
implements RowList
{
	/**
	 * A format key that StringResource fills with the current and limit sizes in megabytes. It is
	 * initialized before the static block below because Java runs static initializers in textual
	 * order.
	 */
	private static final String quotaFormat = decodeString(decodeChars(""));
	private static final String[] columnKeys;

	/**
	 * 1,048,576 bytes. Integer division by this truncates, so 1,572,864 bytes shows as 1.
	 */
	private static final long BYTES_PER_MB = 1024*1024;

	private final EventContext eventContext;
	/**
	 * List position is row index, so reordering the list reorders the table.
	 */
	private final List monitors;

	public DirectoryMonitorTableModel(EventContext context, DirectoryMonitor[] directorymonitor)
	{
		Assert.notNull(context);
		eventContext = context;
		monitors = new ArrayList();

		// setMonitors copies the array's elements into the model's own list. Later changes to the
		// caller's array do not affect the rows, and a null array throws NullPointerException.
		setMonitors(directorymonitor);
	}

	public DirectoryMonitor[] getMonitors()
	{
		// Returns a new array, so changing it leaves the model unchanged.
		return (DirectoryMonitor[]) (DirectoryMonitor[]) monitors.toArray(new DirectoryMonitor[monitors.size()]);
	}

	public void setMonitors(DirectoryMonitor[] directorymonitor)
	{
		// The list is cleared before addAll so the new array replaces the rows rather than
		// appending. One event fires after both steps.
		monitors.clear();
		monitors.addAll(Arrays.asList(directorymonitor));
		fireTableDataChanged();
	}

	public DirectoryMonitor getMonitor(int i)
	{
		// An out-of-range row throws IndexOutOfBoundsException from the list.
		return (DirectoryMonitor)monitors.get(i);
	}

	public void addMonitor(DirectoryMonitor directorymonitor)
	{
		Assert.notNull(directorymonitor);
		monitors.add(directorymonitor);
		fireTableDataChanged();
	}

	public void setMonitor(int i, DirectoryMonitor directorymonitor)
	{
		Assert.notNull(directorymonitor);
		monitors.set(i, directorymonitor);
		fireTableDataChanged();
	}

	public void removeMonitor(int i)
	{
		monitors.remove(i);
		fireTableDataChanged();
	}

	public boolean containsMonitor(DirectoryMonitor directorymonitor)
	{
		// Matches by DirectoryMonitor.equals.
		return monitors.contains(directorymonitor);
	}

	public int moveUp(int i)
	{
		// Removes the row and reinserts it one slot higher. With rows [A,B,C], moveUp(2) gives
		// [A,C,B] and returns 1. Row 0 stays put and 0 is returned.
		if (i > 0)
		{
			DirectoryMonitor r = (DirectoryMonitor) monitors.remove(i);
			monitors.add(i - 1, r);
			fireTableDataChanged();
			return i - 1;
		}

		return i;
	}

	public int moveDown(int i)
	{
		// The last row cannot move down. With three rows, moveDown(2) returns 2 and fires no
		// event.
		if (i < getRowCount() - 1)
		{
			DirectoryMonitor r = (DirectoryMonitor) monitors.remove(i);
			monitors.add(i + 1, r);
			fireTableDataChanged();
			return i + 1;
		}

		return i;
	}

	public int getColumnCount()
	{
		return columnKeys.length;
	}

	public int getRowCount()
	{
		return monitors.size();
	}

	public Object getValueAt(int row, int column)
	{
		DirectoryMonitor directorymonitor = getMonitor(row);

		switch (column)
		{
		case 0:
			return directorymonitor.getName();

		case 1:
			return directorymonitor.getPathname();

		case 2:
			// Integer division by 1000 truncates, so 90500 becomes 90.
			return new Long(directorymonitor.getTimeout() / 1000L);

		case 3:
			return formatQuota(directorymonitor);

		case 4:
			return directorymonitor.getOwner();

		case 5:
			return directorymonitor.getMonitorAdding();

		case 6:
			return directorymonitor.getMonitorChanging();

		case 7:
			return directorymonitor.getMonitorDeleting();

		case 8:
			return directorymonitor.getMonitorRecursively();
		}

		// Any column outside 0..8 ends here.
		throw new IndexOutOfBoundsException();
	}

	@Override
	public String getColumnName(int i)
	{
		// The header text is resolved again on every call.
		return new StringResource(eventContext, columnKeys[i]).toString();
	}

	private Object formatQuota(DirectoryMonitor directorymonitor)
	{
		DirectoryQuota directoryquota = directorymonitor.getQuota();

		if (directoryquota == null)
		{
			// A monitor without a quota gives an empty cell.
			return null;
		}

		// Both values truncate to whole megabytes. For example, 5,767,168 bytes becomes 5 and
		// 10,485,760 becomes 10, and these become the format's two arguments.
		Long currentvalue = new Long(directoryquota.getCurrentValue() / BYTES_PER_MB);
		Long limitvalue = new Long(directoryquota.getValue() / BYTES_PER_MB);

		return new StringResource(eventContext, quotaFormat, new Object[] { currentvalue, limitvalue }).toString();
	}


	private static char[] decodeChars(String str) {
		char[] chars = str.toCharArray();
		// A one-character input is pre-XORed with 0x30, the fifth key of decodeString.
		if (chars.length == 1) {
			chars[0] ^= 0x30;
		}
		return chars;
	}

	// Reverses the XOR obfuscation applied to the string constants.
	private static String decodeString(char[] chars) {
		// Keys by index mod 5 are 0x4E, 0x67, 0x63, 0x26 and 0x30, applied in place before
		// interning.
		int count = chars.length;
		char[] buffer = chars;
		for (int i = 0; count > i; i++) {
			char ch = buffer[i];
			switch (i % 5) {
				case 0: {
					ch ^= 0x4E;
					break;
				}
				case 1: {
					ch ^= 0x67;
					break;
				}
				case 2: {
					ch ^= 0x63;
					break;
				}
				case 3: {
					ch ^= 0x26;
					break;
				}
				default: {
					ch ^= 0x30;
				}
			}
			buffer[i] = ch;
		}
		return new String(buffer).intern();
	}

	static {
		// Nine keys, one for each column case in getValueAt. getColumnCount returns this length,
		// so adding a column needs an entry here and a new case there.
		columnKeys = new String[] {
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars(""))
		};
	}
}
