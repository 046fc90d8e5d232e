/*
 * Shows an ordered list of IPAccessRule objects in a Swing table with three columns: the address
 * mask, the reason and a localized allowed/denied label. The constructor looks up the column
 * headers and both labels once, through StringResource, using keys that the static block builds
 * with xorDecode. Each method that changes the rules edits the backing list and then calls
 * fireTableDataChanged, so an attached JTable redraws all of its rows.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class AccessRuleTableModel extends AbstractTableModel implements RowList {
    static {
        columnKeys = new String[]{xorDecode(xorPrepare("")), xorDecode(xorPrepare("")), xorDecode(xorPrepare(""))};
        allowedKey = xorDecode(xorPrepare(""));
        deniedKey = xorDecode(xorPrepare(""));
    }

    public AccessRuleTableModel(EventContext context, IPAccessRule[] rules) {
        super();
        int flags = BuildInfo.flags;
        // getColumnCount returns this array's length, so the number of keys sets the column count,
        // which is three here.
        this.columnNames = new String[columnKeys.length];
        int i = 0;

        while(i < this.columnNames.length) {
            this.columnNames[i] = (new StringResource(context, columnKeys[i])).toString();
            ++i;
            if (flags != 0) {
                break;
            }
        }

        // The list must exist before setRules is called, because setRules clears it and then
        // refills it.
        this.rules = new ArrayList();
        this.allowedText = (new StringResource(context, allowedKey)).toString();
        this.deniedText = (new StringResource(context, deniedKey)).toString();
        this.setRules(rules);
    }

    public IPAccessRule[] getRules() {
        // Returns a new array, so callers can change it without affecting the model's rows.
        return (IPAccessRule[])this.rules.toArray(new IPAccessRule[this.rules.size()]);
    }

    public void setRules(IPAccessRule[] rules) {
        this.rules.clear();
        // Entries are copied in array order, and duplicate rules are kept.
        this.rules.addAll(Arrays.asList(rules));
        this.fireTableDataChanged();
    }

    public IPAccessRule getRule(int index) {
        return (IPAccessRule)this.rules.get(index);
    }

    public void addRule(IPAccessRule rule) {
        this.rules.add(rule);
        this.fireTableDataChanged();
    }

    public void setRule(int index, IPAccessRule rule) {
        this.rules.set(index, rule);
        this.fireTableDataChanged();
    }

    public void removeRule(int index) {
        this.rules.remove(index);
        this.fireTableDataChanged();
    }

    /**
     * Matching uses List.contains, so it depends on IPAccessRule's equals.
     */
    public boolean containsRule(IPAccessRule rule) {
        return this.rules.contains(rule);
    }

    /**
     * Moves the rule one row up and returns its new row so the caller can select it again. For
     * example, index 3 is removed and reinserted at 2, and 2 is returned; index 0 is returned
     * unchanged.
     */
    public int moveUp(int index) {
        if (index > 0) {
            int newIndex = index - 1;
            this.rules.add(newIndex, this.rules.remove(index));
            this.fireTableDataChanged();
            return newIndex;
        } else {
            return index;
        }
    }

    public int moveDown(int index) {
        // With 4 rows, index 3 is the last row and is returned as is, while index 1 moves to 2.
        if (index < this.getRowCount() - 1) {
            int newIndex = index + 1;
            this.rules.add(newIndex, this.rules.remove(index));
            this.fireTableDataChanged();
            return newIndex;
        }

        return index;
    }

    public int getColumnCount() {
        return this.columnNames.length;
    }

    public int getRowCount() {
        return this.rules.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        IPAccessRule rule = this.getRule(rowIndex);
        switch(columnIndex) {
            case 0:
                return rule.getAddressMask();
            case 1:
                return rule.getReason();
            case 2:
                return rule.isAllowed() ? this.allowedText : this.deniedText;
            default:
                // Column indexes other than 0 to 2 throw instead of showing a blank cell.
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getColumnName(int column) {
        return this.columnNames[column];
    }

    private static char[] xorPrepare(String s) {
        char[] chars = s.toCharArray();
        // Only strings of exactly one char get this extra XOR before xorDecode applies its own
        // key.
        if (chars.length == 1) {
            chars[0] ^= 0x6f;
        }
        return chars;
    }

    private static String xorDecode(char[] s) {
        int length = s.length;

        char[] chars = s;
        // Each char is XORed with a key chosen by its position modulo 5, so the keys repeat every
        // five chars. For example, index 7 gives 7 % 5 = 2 and key 0x07. The input array is
        // changed in place.
        for (int i = 0; length > i; ++i) {
            char c = chars[i];
            int key;

            switch (i % 5) {
                case 0:
                    key = 0x3b;
                    break;
                case 1:
                    key = 0x2c;
                    break;
                case 2:
                    key = 0x07;
                    break;
                case 3:
                    key = 0x2c;
                    break;
                default:
                    key = 0x6f;
                    break;
            }

            chars[i] = (char) (c ^ key);
        }

        return new String(chars).intern();
    }

    private final String[] columnNames;
    private final List rules;
    private final String allowedText;
    private final String deniedText;
    private static final String[] columnKeys;
    private static final String allowedKey;
    private static final String deniedKey;
}
