package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import javax.swing.table.AbstractTableModel;

/** Classes as a table: each class and its full name. */
final class ClassTableModel extends AbstractTableModel {

    private final EventContext context;
    private final Class[] classes;

    public ClassTableModel(EventContext context, Class[] classes) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(classes);
        this.classes = classes;
    }

    public int getColumnCount() {
        return 2;
    }

    public int getRowCount() {
        return classes.length;
    }

    @Override
    public Class getColumnClass(int column) {
        return column == 0 ? Class.class : String.class;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return columnIndex == 0 ? classes[rowIndex] : classes[rowIndex].getName();
    }

    @Override
    public String getColumnName(int column) {
        return "";
    }
}
