/*
 * Holds the ordered list of upload forms behind the forms table and presents it as a two-column
 * Swing table model: the form's name, then a localized text for its enabled state. Each mutating
 * method changes the list and then fires a full data change so the table redraws. The move methods
 * return the row's resulting index so the caller can reselect it.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class FormsTableModel extends AbstractTableModel {
    /**
     * Supplies the enabled and disabled texts and the column titles.
     */
    private final Resources resources = new Resources(strings[2]);
    private final List<Form> rows = CollectionTools.newLinkedList();

    /**
     * The array is newly allocated, so changing it does not alter the rows.
     */
    public Form[] get() {
    	Form[] forms = rows.toArray(new Form[rows.size()]);
        return forms;
    }
    
    /**
     * Replaces all rows at once rather than appending to them.
     */
    public void set(Form[] forms) {
        rows.clear();
        rows.addAll(CollectionTools.list(forms));
        fireTableDataChanged();
    }

    public Form get(int index) {
        return rows.get(index);
    }

    public void add(Form form) {
        rows.add(form);
        fireTableDataChanged();
    }

    public void set(Form form, int index) {
        rows.set(index, form);
        fireTableDataChanged();
    }

    public void remove(int index) {
        rows.remove(index);
        fireTableDataChanged();
    }

    /**
     * Removes the form and reinserts it one slot earlier: index 2 becomes 1, and 1 is returned.
     * Index 0, or any lower index, is returned unchanged with no event.
     */
    public int moveUp(int index) {
        if (index > 0) {
            final int newIndex = index - 1;
            final Form f = rows.remove(index);
            rows.add(newIndex, f);
            fireTableDataChanged();
            return newIndex;
        }
        return index;
    }

    /**
     * Mirror of moveUp: with 4 rows, index 1 moves to 2. Index 3, the last row, is returned
     * unchanged with no event.
     */
    public int moveDown(int index) {
        if (index < getRowCount() - 1) {
            final int newIndex = index + 1;
            final Form f = rows.remove(index);
            rows.add(newIndex, f);
            fireTableDataChanged();
            return newIndex;
        }
        return index;
    }

    public int getColumnCount() {
        return 2;
    }

    public int getRowCount() {
        return rows.size();
    }

    /**
     * Column 0 is the form name and column 1 is one of two resource texts chosen by isEnabled();
     * any other column throws.
     */
    public Object getValueAt(int row, int column) {
        final Form f = rows.get(row);
        switch (column) {
            case 0:
                return f.getName();
            case 1:
                return f.isEnabled() ? resources.getString(strings[0]) : resources.getString(strings[1]);
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getColumnName(int i) {
        // Column titles come from resource keys built by placing the column index between two
        // constants.
        return resources.getString(strings[3] + i + strings[4]);
    }

    private static final String[] strings = {
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars(""))
    };

    // XORs each character with a repeating five-value key.
    private static String decodeStrings(char[] chars) {
        final int n = chars.length;
        for (int i = 0; i < n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 5;
                    break;
                case 1:
                    chars[i] ^= 78;
                    break;
                case 2:
                    chars[i] ^= 11;
                    break;
                case 3:
                    chars[i] ^= 81;
                    break;
                default:
                    chars[i] ^= 31;
            }
        }
        return new String(chars).intern();
    }

    /**
     * A one-character input gets an extra XOR with 31, the value decodeStrings uses at key
     * position 4.
     */
    static private char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 31;
        }
        return chars;
    }
}
