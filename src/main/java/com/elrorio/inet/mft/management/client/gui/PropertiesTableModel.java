package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import javax.swing.table.AbstractTableModel;

/** Named texts (variables, the texts of a language) as a table of names and values; the values can be edited. */
public final class PropertiesTableModel extends AbstractTableModel {

    private final EventContext context;
    private Properties properties = new Properties();
    private List<String> names = new ArrayList<String>();

    public PropertiesTableModel(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties != null ? properties : new Properties();
        names = new ArrayList<String>(this.properties.stringPropertyNames());
        Collections.sort(names);
        fireTableDataChanged();
    }

    public int getColumnCount() {
        return 2;
    }

    public int getRowCount() {
        return names.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        String name = names.get(rowIndex);
        return columnIndex == 0 ? name : properties.getProperty(name);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex == 1;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        properties.setProperty(names.get(rowIndex), String.valueOf(value));
        fireTableCellUpdated(rowIndex, columnIndex);
    }

    @Override
    public String getColumnName(int column) {
        return "";
    }
}
