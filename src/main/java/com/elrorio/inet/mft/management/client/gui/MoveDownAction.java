/*
 * Moves the selected row of a table one place down in its RowList model and keeps the moved row
 * selected. When built with addListener set, it listens to selection changes and stays enabled
 * only while a row other than the last is selected.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.RowList;

import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class MoveDownAction extends ContextAction implements ListSelectionListener {
    private static final String name = descramble(toCharBuffer(""));
    private static final String description = descramble(toCharBuffer("")); 
	private final JTable table;
	private final RowList rowList;

	public MoveDownAction(EventContext context, JTable table) {
		this(context, table, false);
	}

	public MoveDownAction(EventContext context, JTable table, boolean addListener) {
		super(context, name, description);
		Assert.notNull(table);
		this.table = table;
		// The table's model must implement RowList, or this cast throws a ClassCastException at
		// construction.
		rowList = (RowList)this.table.getModel();
		if (addListener) {
			// Without this listener the enabled state is never updated by the action itself.
			this.table.getSelectionModel().addListSelectionListener(this);
			updateEnabled();
		}
	}

	public void actionPerformed(ActionEvent event) {
		int row = table.getSelectedRow();
		int newRow = rowList.moveDown(row);
		// Reselecting the index returned by moveDown keeps the moved row selected, so repeated
		// presses keep moving the same row down.
		table.getSelectionModel().setSelectionInterval(newRow, newRow);
	}

	public void valueChanged(ListSelectionEvent e) {
		updateEnabled();
	}

	private void updateEnabled() {
		int row = table.getSelectedRow();
		// With 4 rows, rows 0 to 2 enable the action, while row 3 (the last) and -1 (no selection)
		// disable it.
		setEnabled(row != -1 && row < table.getRowCount() - 1);
	}

    private static char[] toCharBuffer(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) c[0] = (char) (c[0] ^ 1);
        return c;
    }

    private static String descramble(char[] ca) {
        char[] da = ca;
        for (int i = 0; i < da.length; i++) {
            da[i] = (char) (da[i] ^ (
                    i % 5 == 0 ? 115 :
                    i % 5 == 1 ? 45 :
                    i % 5 == 2 ? 64 :
                    i % 5 == 3 ? 9 :
                    1));
        }
        return new String(da).intern();
    }
}
