/*
 * Backs a four-column Swing table of form elements: name, type label, value text and required
 * flag. The rows list holds the elements in display order. Each mutator changes the list and then
 * fires a full table refresh. getValueAt gets the type label and value text by passing the row's
 * element to itself as a visitor. Each visit method pairs a type label from resources with a
 * display value, and getElementValues falls back to a fixed label when the visit fails.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.DropdownElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.FormElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.MemoElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.MultiselectElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.RadioElement;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.TextElement;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.Resources;
import com.elrorio.util.StringTools;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ElementsTableModel extends AbstractTableModel implements TextElement.Visitor, MemoElement.Visitor, DropdownElement.Visitor, MultiselectElement.Visitor, RadioElement.Visitor {

    private final Resources resources = new Resources(encodedStrings[6]);
    /**
     * Index i of this list is row i of the table.
     */
    private final List<FormElement> rows = CollectionTools.newLinkedList();

    public FormElement[] get() {
        // Returns a new array, so reordering or replacing its entries does not change the model.
        return rows.toArray(new FormElement[rows.size()]);
    }

    public void set(FormElement[] elements) {
        // Replaces the whole content in array order.
        rows.clear();
        rows.addAll(CollectionTools.list(elements));
        fireTableDataChanged();
    }

    public FormElement get(int row) {
        return rows.get(row);
    }

    public void add(FormElement element) {
        rows.add(element);
        // Each mutator fires a full data-changed event, so a JTable clears its selection; the move
        // methods return the new index so the caller can select the row again.
        fireTableDataChanged();
    }

    public void set(FormElement element, int row) {
        rows.set(row, element);
        fireTableDataChanged();
    }

    public void remove(int row) {
        rows.remove(row);
        fireTableDataChanged();
    }

    /**
     * Removes the element and reinserts it one place earlier: for row 2, the element at 2 goes to
     * index 1 and 1 is returned, while row 0 is left alone and 0 is returned.
     */
    public int moveUp(int row) {
        int ret = row;
        if (row > 0) {
            ret = row - 1;
            rows.add(ret, rows.remove(row));
            fireTableDataChanged();
        }
        return ret;
    }

    /**
     * For row 3 of five rows, the element moves to index 4 and 4 is returned; the last row stays
     * and its own index is returned.
     */
    public int moveDown(int row) {
        int ret = row;
        if (row < getRowCount() - 1) {
            ret = row + 1;
            rows.add(ret, rows.remove(row));
            fireTableDataChanged();
        }
        return ret;
    }

    public int getColumnCount() {
        return 4;
    }

    @Override
    public String getColumnName(int column) {
        // The resource key is a prefix, the column number and a suffix, so column 2 reads the key
        // made of encodedStrings[3], then 2, then encodedStrings[2].
        return resources.getString(encodedStrings[3] + column + encodedStrings[2]);
    }

    public int getRowCount() {
        return rows.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        FormElement row = rows.get(rowIndex);
        // The visitor pair is computed for every column, including the name and required columns,
        // which do not use it.
        Pair<String, String> values = getElementValues(row);
        switch (columnIndex) {
            case 0:
                return row.getName();
            case 1:
                return values.getFirst();
            case 2:
                return values.getSecond();
            case 3:
                return row.isRequired() ? resources.getString(encodedStrings[0]) : resources.getString(encodedStrings[1]);
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public Pair<String, String> visit(TextElement element) {
        // Text and memo elements show their single value; dropdown, multiselect and radio elements
        // show their value list combined into one string.
        return Pair.pair(resources.getString(encodedStrings[10]), element.getValue());
    }

    public Pair<String, String> visit(MemoElement element) {
        return Pair.pair(resources.getString(encodedStrings[7]), element.getValue());
    }

    public Pair<String, String> visit(DropdownElement element) {
        return Pair.pair(resources.getString(encodedStrings[5]), StringTools.combine("", element.getValues()));
    }

    public Pair<String, String> visit(MultiselectElement element) {
        return Pair.pair(resources.getString(encodedStrings[8]), StringTools.combine("", element.getValues()));
    }

    public Pair<String, String> visit(RadioElement element) {
        return Pair.pair(resources.getString(encodedStrings[4]), StringTools.combine("", element.getValues()));
    }

    private Pair<String, String> getElementValues(FormElement element) {
        Pair<String, String> ret;
        try {
            // The cast is unchecked; accept returns whatever the matching visit method returned.
            ret = (Pair<String, String>) element.accept(this);
        } catch (Exception e) {
            // Any exception during the visit yields the fallback type label and an empty value, so
            // the cell still renders.
            ret = Pair.pair(resources.getString(encodedStrings[9]), "");
        }
        return ret;
    }

    // String decoding methods
    private static char[] splitChars(String s) {
        // Input of exactly one character is XORed with a fixed character; longer input is passed
        // on unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'T';
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each character is XORed in place with one of five fixed keys chosen by its index mod 5,
        // and the result is interned.
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 59);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 93);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ '/');
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ ']');
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 'T');
                    break;
            }
        }
        return new String(chars).intern();
    }

    /**
     * Filled once at class load, before the resources field initializer reads index 6.
     */
    private static final String[] encodedStrings = {decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars("")), decodeString(splitChars(""))};
}
