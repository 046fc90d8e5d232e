package com.elrorio.inet.mft.subsystems.transport.http.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.table.AbstractTableModel;

/** The texts of a language of the web service: a row per key, with its text. */
class LanguageTableModel extends AbstractTableModel {

    private Properties language = new Properties();
    private List<String> keys = new ArrayList<String>();

    public void set(Properties language) {
        this.language = language;
        keys = new ArrayList<String>(language.stringPropertyNames());
        Collections.sort(keys);
        fireTableDataChanged();
    }

    public int getColumnCount() {
        return 2;
    }

    public int getRowCount() {
        return keys.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        String key = keys.get(rowIndex);
        return columnIndex == 0 ? key : language.getProperty(key);
    }
}
