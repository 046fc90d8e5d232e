/*
 * Table model over an ordered list of workflow triggers with five localized columns: name, event
 * class, enabled flag, expression, and the action classes of the trigger's contexts. It also
 * implements RowList, so rows can be moved up or down. Every change fires a full
 * table-data-changed event rather than a row-level one, and getTriggers returns a new array in the
 * current order.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class TriggerTableModel extends AbstractTableModel implements RowList {
	private static final String[] columnKeys = {
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars(""))
    };
	/**
	 * Header names are resolved once per model, in the constructor.
	 */
	private final String[] columnNames = new String[columnKeys.length];
	private final List<Trigger> triggers;

	public TriggerTableModel(EventContext context, Trigger[] triggers) {

		super();
		for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = new StringResource(context, columnKeys[i]).toString();
        }

		// The list must exist before setTriggers runs, because setTriggers clears it first.
		this.triggers = CollectionTools.newLinkedList();
		setTriggers(triggers);
	}

	public Trigger[] getTriggers() {
        return triggers.toArray(new Trigger[triggers.size()]);
    }

	public void setTriggers(Trigger[] triggers) {
	     this.triggers.clear();
        // addAll copies the references into this list, so later changes to the caller's array do
        // not affect the model. A null array throws, and unlike addTrigger, null elements are not
        // rejected.
        this.triggers.addAll(Arrays.asList(triggers));
		fireTableDataChanged();
	}

	public Trigger getTrigger(int rowIndex) {
	     return triggers.get(rowIndex);
	}

	public void addTrigger(Trigger trigger) {
		Assert.notNull(trigger);
        triggers.add(trigger);
		fireTableDataChanged();
	}

	/**
	 * Rejects null like addTrigger does, and an index outside 0 to size-1 makes the list throw.
	 */
	public void setTrigger(int index, Trigger trigger) {
		Assert.notNull(trigger);
        triggers.set(index, trigger);
		fireTableDataChanged();
	}

	public void removeTrigger(int rowIndex) {
        triggers.remove(rowIndex);
		fireTableDataChanged();
	}

	public boolean containsTrigger(Trigger trigger) {
	       return triggers.contains(trigger);
	   }

	public int moveUp(int row) {
		if (row > 0) {
			int newRow = row - 1;
            // Removing shifts the later rows, then the trigger is inserted one place earlier. For
            // example, moving row 2 of [a,b,c,d] removes c to give [a,b,d], then inserts it at 1
            // to give [a,c,b,d].
            triggers.add(newRow, triggers.remove(row));
			fireTableDataChanged();
			return newRow;
		}
		return row;
	}

	public int moveDown(int row) {
		// The last row, or any larger index, returns unchanged. A row of -1 passes this check and
		// makes remove throw.
		if (row < getRowCount() - 1) {
			int newRow = row + 1;
            triggers.add(newRow, triggers.remove(row));
			fireTableDataChanged();
			return newRow;
		}
		return row;
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public Class getColumnClass(int column) {
		// JTable picks renderers by column class, so column 2 is drawn with the Boolean renderer,
		// and columns 0, 3 and 4 fall back to Object.
		if (column == 1) {
            return Class.class;
        } else if (column == 2) {
            return Boolean.class;
        } else {
            return Object.class;
        }
	}

	public int getRowCount() {
		return triggers.size();
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	public Object getValueAt(int rowIndex, int column) {
		Trigger trigger = getTrigger(rowIndex);
		switch (column) {
		case 0:
			return trigger.getName();
		case 1:
			return trigger.getEventClass();
		case 2:
			return trigger.isEnabled();
		case 3:
			return trigger.getExpression();
		case 4:
			return getActionClasses(trigger);
		default:
			// Only columns 0 to 4 exist, and any other index throws.
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Collects one action class for each action context, in the trigger's order, and a trigger
	 * with no contexts yields an empty array.
	 */
	private Class[] getActionClasses(Trigger trigger) {
		ActionContext[] contexts = trigger.getContexts();
		Class[] classes = new Class[contexts.length];
		for (int i = 0; i < contexts.length; i++) {
            classes[i] = contexts[i].getActionClass();
        }
		return classes;
	}

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) c[0] = (char) (c[0] ^ 7);
        return c;
    }

    private static String decodeChars(char[] ca) {
        char[] da = ca;
        for (int i = 0; i < da.length; i++) {
            da[i] = (char) (da[i] ^ (
                    i % 5 == 0 ? 44 :
                    i % 5 == 1 ? 7 :
                    i % 5 == 2 ? 64 :
                    i % 5 == 3 ? 6 :
                    7));
        }
        return new String(da).intern();
    }

}
