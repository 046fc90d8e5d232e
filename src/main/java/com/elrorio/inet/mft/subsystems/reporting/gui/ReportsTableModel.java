/*
 * A table model over an in-memory list of Report rows, with four columns: name, date formatted by
 * DATE_FORMAT_PATTERN, description, and a status text. Every mutator fires a full data change, so
 * attached tables redraw all rows. Column headers come from a Resources bundle, with keys built
 * from the column number. The bundle name, date pattern and keys are all produced once in the
 * static initializer.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.StringTools;

import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ReportsTableModel extends AbstractTableModel {
    private final Resources resources;
    private final List<Report> rows;
    private static final String DATE_FORMAT_PATTERN;
    private static final String[] STRINGS;

    public ReportsTableModel() {
        resources = new Resources(STRINGS[0]);
        rows = CollectionTools.newList();
    }

    /**
     * Copies the rows into a new array sized to the list, so callers cannot change the internal
     * list through it.
     */
    public Report[] get() {
        return rows.toArray(new Report[rows.size()]);
    }

    public void set(Report[] report) {
        // The old rows are cleared before the new ones are added, so the result holds only the
        // given reports.
        rows.clear();
        rows.addAll(CollectionTools.list(report));
        fireTableDataChanged();
    }

    /**
     * An index outside 0 to size-1 throws, as the List contract requires.
     */
    public Report get(int index) {
        return rows.get(index);
    }

    public void add(Report report) {
        Assert.notNull(report);
        rows.add(report);
        fireTableDataChanged();
    }

    public void set(Report report, int index) {
        Assert.notNull(report);
        // Replaces the row in place, keeping its position.
        rows.set(index, report);
        fireTableDataChanged();
    }

    public void remove(int index) {
        rows.remove(index);
        fireTableDataChanged();
    }

    @Override
    public int getColumnCount() {
        return 4;
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Report report = get(rowIndex);
        switch(columnIndex) {
            case 0: {
                return report.getName();
            }
            case 1: {
                // Builds a new SimpleDateFormat from the fixed pattern on each call.
                return new SimpleDateFormat(DATE_FORMAT_PATTERN).format(report.getDate());
            }
            case 2: {
                return report.getDescription();
            }
            case 3: {
                return getStatus(report);
            }
        }
        // Any column other than 0 to 3 throws, which matches getColumnCount returning 4.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getColumnName(int column) {
        // The key is STRINGS[3] followed by the column number and then STRINGS[2]. For example,
        // column 2 puts "2" between that prefix and suffix.
        return resources.getString(STRINGS[3] + column + STRINGS[2]); //$NON-NLS-1$
    }

    private String getStatus(Report report) {
        // A report with an error message that StringTools treats as valid shows a fixed text.
        // Otherwise it shows its completeness as a number string, so 75 becomes "75".
        if (StringTools.isValidString(report.getErrorMessage())) {
            return STRINGS[1]; //$NON-NLS-1$
        }
        return report.getCompletenessPercents() + ""; //$NON-NLS-1$
    }

    /**
     * Only a one-character input has its character XORed with a fixed value; other inputs pass
     * through unchanged.
     */
    private static char[] toKeyedChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x6d;
        }
        return cs;
    }

    /**
     * Applies the same XOR scheme with a 5-step key cycle. Position 6, for example, uses 6 % 5 = 1
     * and so 100; the result is interned.
     */
    private static String decodeString(char[] value) {
        int len, n;
        len = (value = value).length;
        char[] cs = value;
        for (n = 0; (len = len) > n; ++n) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 109;
                    break;
            }
            cs[n] ^= key;
        }
        return new String(cs).intern();
    }

    static {
        // The keys are filled into a local array and assigned to STRINGS only once all four are
        // set. DATE_FORMAT_PATTERN is assigned here even though it is declared above.
        String[] strings = new String[4];
        DATE_FORMAT_PATTERN = decodeString(toKeyedChars(""));
        strings[0] = decodeString(toKeyedChars(""));
        strings[1] = decodeString(toKeyedChars(""));
        strings[2] = decodeString(toKeyedChars(""));
        strings[3] = decodeString(toKeyedChars(""));
        STRINGS = strings;
    }
}
