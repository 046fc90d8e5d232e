package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.util.Assert;

/**
 * The data of one table: a title, the column names and the rows of values.
 */
public class Table {
    private final String title;
    private final String[] columnNames;
    private final Object[][] values;

    public Table(String title, String[] columnNames, Object[][] values) {
        Assert.notNull(columnNames);
        Assert.notNull(values);
        this.title = title;
        this.columnNames = columnNames;
        this.values = values;
    }

    public String getTitle() {
        return title;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public int getRowCount() {
        return values.length;
    }

    public Object getValueAt(int row, int column) {
        return values[row][column];
    }
}
