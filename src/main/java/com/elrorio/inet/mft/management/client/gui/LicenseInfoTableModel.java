/*
 * Read-only table of four license facts, each row a localized label and a value taken from the
 * client's cached license info. Rows are filled once in the constructor, so later license changes
 * are not shown; column names are looked up afresh on every getColumnName call.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.licensing.LicenseInfo;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.StringResource;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.table.AbstractTableModel;

public class LicenseInfoTableModel extends AbstractTableModel {
    private static final String rowLabelKey0;
    private static final String rowLabelKey1;
    private static final String rowLabelKey2;
    private static final String rowLabelKey3;
    private static final String dateFormatPattern;
    private static final String emptyDateText;
    private static final String emptyValueText;
    private static final String[] columnNameKeys;

    static {
        rowLabelKey3 = decodeString(decodeChars(""));
        rowLabelKey2 = decodeString(decodeChars(""));
        rowLabelKey0 = decodeString(decodeChars(""));
        dateFormatPattern = decodeString(decodeChars(""));
        rowLabelKey1 = decodeString(decodeChars(""));
        emptyValueText = decodeString(decodeChars(""));
        emptyDateText = decodeString(decodeChars(""));
        columnNameKeys = new String[]{decodeString(decodeChars("")),
            decodeString(decodeChars(""))};
    }

    private final EventContext context;
    /**
     * Fixed at four rows of two cells; getValueAt has no bounds check, so other indexes throw.
     */
    private final Object[][] rows;

    /**
     * A model for license information table.
     *
     * @param context        The context to use.
     */
    public LicenseInfoTableModel(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        // Needs context set first, since loadRows reads the cache and resources through it.
        rows = loadRows();
    }

    public int getRowCount() {
        return rows.length;
    }

    public int getColumnCount() {
        return columnNameKeys.length;
    }

    @Override
    public String getColumnName(int column) {
        return (new StringResource(context, columnNameKeys[column])).toString();
    }

    public Object getValueAt(int row, int column) {
        return rows[row][column];
    }

    private Object[][] loadRows() {
        // Allocated before the try, so a failure still returns four rows; cells not reached stay
        // null.
        Object[][] array = new Object[4][2];
        try {
            LicenseInfo info = ClientConfigurationCache.getInstance(context).getLicenseInfo();
            array[0][0] = (new StringResource(context, rowLabelKey0)).toString();
            array[0][1] = info.getVersion();
            array[1][0] = (new StringResource(context, rowLabelKey1)).toString();
            array[1][1] = info.getOwner();
            array[2][0] = (new StringResource(context, rowLabelKey2)).toString();
            // Null notes are shown as a localized placeholder instead of an empty cell.
            array[2][1] = info.getNotes() != null ? info.getNotes() :
                (new StringResource(context, emptyValueText)).toString();
            array[3][0] = (new StringResource(context, rowLabelKey3)).toString();
            // The pattern is applied in the client's display locale, so names such as months
            // follow that setting.
            DateFormat format = new SimpleDateFormat(dateFormatPattern,
                new LocaleProvider(context).getClientSettings().getDisplaySettings().getLocale());
            array[3][1] = info.getExpiryDate() != null ? format.format(info.getExpiryDate()) :
                (new StringResource(context, emptyDateText)).toString();
        } catch (Throwable e) {
            // Errors are reported through an ErrorEvent rather than thrown, so the model is still
            // built with whatever rows were filled before the failure.
            new ErrorEvent(context, e, true).fire();
        }
        return array;
    }
    /**
     * A one-character input gets an extra XOR with the key decodeString uses at every fifth index.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 115;
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value key.
    @SuppressWarnings("empty-statement")
    private static String decodeString(char[] chars) {
        // Works in place with a key chosen by index modulo 5, then interns the result.
        char[] cArray = chars;
        for (int i = 0, length = chars.length; i < length; i++) {
            int keyChar;
            switch (i % 5) {
                case 0:
                    keyChar = 76;
                    break;
                case 1:
                    keyChar = 99;
                    break;
                case 2:
                    keyChar = 84;
                    break;
                case 3:
                    keyChar = 113;
                    break;
                default:
                    keyChar = 115;
            }
            cArray[i] = (char) (cArray[i] ^ keyChar);
        }
        return new String(cArray).intern();
    }

    public static int instanceCount = 0;
    public static int flag;
}
