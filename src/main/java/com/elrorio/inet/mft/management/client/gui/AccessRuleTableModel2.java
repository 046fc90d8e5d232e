/*
 * A Swing table model that shows an ordered list of IP access rules, one row per rule, with
 * columns for the address mask, the reason and an allowed/denied label. Column headers and the two
 * status labels are looked up once through StringResource with the event context given to the
 * constructor. Every method that changes the list fires a full table-data-changed event, so
 * attached tables redraw all rows. The move methods return the rule's new index so a caller can
 * keep the moved row selected.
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

final class AccessRuleTableModel2 extends AbstractTableModel implements RowList {
    private static final String[] COLUMN_HEADERS = new String[] {
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")) };
    private static final String ALLOWED_TEXT = decode(toXorChars(""));
    private static final String DENIED_TEXT = decode(toXorChars(""));
    /**
     * Sized from COLUMN_HEADERS, so getColumnCount always reports the number of header keys, and
     * getValueAt handles column indexes 0 to 2.
     */
    private final String[] columnNames = new String[COLUMN_HEADERS.length];
    /**
     * The row index in the table is the position in this list, so the list order is the rule order
     * shown to the user.
     */
    private final List rules;
    private final String allowedText;
    private final String deniedText;

    public AccessRuleTableModel2(EventContext context, IPAccessRule[] rules) {
        int flag = RuleStatus.flag;
        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = new StringResource(
                    context, COLUMN_HEADERS[i]).toString();

            if (flag != 0) {
                break;
            }

        }
        this.rules = new ArrayList();
        // The status labels are resolved once here, and getValueAt returns these same strings for
        // every row.
        allowedText = new StringResource(context, ALLOWED_TEXT).toString();
        deniedText = new StringResource(context, DENIED_TEXT).toString();
        // The constructor fills the list by the same path as any later replacement, so the initial
        // rules also raise a data-changed event.
        setRules(rules);
    }

    public IPAccessRule[] getRules() {
        // Returns a new array each call, so changes to the returned array do not alter the model.
        return (IPAccessRule[]) rules.toArray(new IPAccessRule[rules.size()]);
    }

    public void setRules(IPAccessRule[] rules) {
        this.rules.clear();
        // Arrays.asList wraps the caller's array, and addAll copies its elements into the list, so
        // later writes to that array do not reach the model.
        this.rules.addAll(Arrays.asList(rules));
        fireTableDataChanged();
    }

    public IPAccessRule getRule(int index) {
        return (IPAccessRule) rules.get(index);
    }

    public void addRule(IPAccessRule rule) {
        rules.add(rule);
        fireTableDataChanged();
    }

    public void setRule(int index, IPAccessRule rule) {
        rules.set(index, rule);
        fireTableDataChanged();
    }

    public void removeRule(int index) {
        rules.remove(index);
        fireTableDataChanged();
    }

    public boolean containsRule(IPAccessRule rule) {
        return rules.contains(rule);
    }

    /**
     * Takes the rule out at i and puts it back one slot earlier, e.g. with i = 3 the rule ends at
     * index 2 and 2 is returned; at i = 0 nothing moves, no event fires and 0 is returned.
     */
    public int moveUp(int i) {
        if (i > 0) {
            int newIndex = i - 1;
            rules.add(newIndex, rules.remove(i));
            fireTableDataChanged();
            return newIndex;
        } else {
            return i;
        }
    }

    /**
     * Mirrors moveUp: with four rows, i = 1 moves to 2 and returns 2, while i = 3 is already the
     * last row and is returned unchanged without an event.
     */
    public int moveDown(int i) {
        if (i < getRowCount() - 1) {
            int newIndex = i + 1;
            rules.add(newIndex, rules.remove(i));
            fireTableDataChanged();
            return newIndex;
        } else {
            return i;
        }
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return rules.size();
    }

    /**
     * The row is fetched first, so an out-of-range row fails in the list lookup before the column
     * is checked; a column outside 0 to 2 throws IndexOutOfBoundsException.
     */
    public Object getValueAt(int row, int column) {
        IPAccessRule rule = getRule(row);
        switch (column) {
            case 0:
                return rule.getAddressMask();
            case 1:
                return rule.getReason();
            case 2:
                return rule.isAllowed() ? allowedText : deniedText;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * Only an array of exactly one char is altered here; longer and empty inputs come back with
     * their chars unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] = (char) (c[0] ^ '}');
        }
        return c;
    }

    // Reverses the XOR obfuscation applied to string constants.
    private static String decode(char[] c) {
        int len = c.length;
        // Each char is XORed with one of five keys chosen by its position modulo 5, so the pattern
        // repeats every five chars; the result is interned.
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0:
                    c[i] = (char) (c[i] ^ '\034');
                    break;
                case 1:
                    c[i] = (char) (c[i] ^ 'q');
                    break;
                case 2:
                    c[i] = (char) (c[i] ^ '\006');
                    break;
                case 3:
                    c[i] = (char) (c[i] ^ 'P');
                    break;
                default:
                    c[i] = (char) (c[i] ^ '}');
                    break;
            }
        }
        return new String(c).intern();
    }
}
