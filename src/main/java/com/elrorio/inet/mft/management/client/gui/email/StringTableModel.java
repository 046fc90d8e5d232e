package com.elrorio.inet.mft.management.client.gui.email;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.table.AbstractTableModel;

/** A list of texts as a table of one column. */
final class StringTableModel extends AbstractTableModel implements RowList {

    private final EventContext context;
    private final List<String> values;

    public StringTableModel(EventContext context, String[] values) {
        Assert.notNull(context);
        this.context = context;
        this.values = new ArrayList<String>(Arrays.asList(values != null ? values : new String[0]));
    }

    public String[] getValues() {
        return values.toArray(new String[values.size()]);
    }

    public String getValue(int row) {
        return values.get(row);
    }

    public void setValue(int row, String value) {
        values.set(row, value);
        fireTableDataChanged();
    }

    public int moveUp(int row) {
        if (row <= 0) return row;
        values.add(row - 1, values.remove(row));
        fireTableDataChanged();
        return row - 1;
    }

    public int moveDown(int row) {
        if (row >= values.size() - 1) return row;
        values.add(row + 1, values.remove(row));
        fireTableDataChanged();
        return row + 1;
    }

    public int getColumnCount() {
        return 1;
    }

    public int getRowCount() {
        return values.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return values.get(rowIndex);
    }

    @Override
    public String getColumnName(int column) {
        return "";
    }
}
