/*
 * Renders the text of an ordering clause. It lists one or more Field names joined by a separator
 * fragment and ends with one of two direction fragments chosen by the ascending flag. Select
 * appends this text through toString. The constructor requires at least one field. Fragments are
 * decoded at class load by the static helpers.
 */
package com.elrorio.util.db.sql;

import com.elrorio.util.Assert;

/**
 * <pre>
 *
 *
 * Order
 * </pre>
 */

public class Order
{

    // -------------------------- STATIC INITIALISERS --------------------------

    // -------------------------------------------------------------------------
    //                                                                 SQL clause fragments
    // -------------------------------------------------------------------------

    private static final String[] fragments = {
        decodeFragment(toCharArrayXor("")),
        decodeFragment(toCharArrayXor("")),
        decodeFragment(toCharArrayXor("")),
        decodeFragment(toCharArrayXor(""))
    };

    // --------------------------------- FIELDS --------------------------------

    // -------------------------------------------------------------------------
    //                                                                       data
    // -------------------------------------------------------------------------

    private final Field[] fields;
    /**
     * Decides the closing fragment: fragments[2] when true, fragments[1] when false.
     */
    private final boolean ascending;

    // ------------------------------ CONSTRUCTORS -----------------------------

    public Order(Field[] fields, boolean ascending)
    {
        // At least one field is required, so the rendered text always has a name before the
        // direction fragment. A null array throws on the length access.
        Assert.greater(fields.length, 0L, fragments[0]);
        this.fields = fields;
        this.ascending = ascending;
    }

    // ------------------------ INTERFACE METHODS ------------------------------

    // --------------------- Interface Object ---------------------------------

    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        // The separator goes only between names, so two fields render as name, fragments[3], name.
        for (int i = 0; i < fields.length; i++) {
            if (0 < i) {
                buffer.append(fragments[3]);
            }

            buffer.append(fields[i].getName());
        }
        // The direction fragment is appended once, after all names.
        buffer.append(ascending ? fragments[2] : fragments[1]);

        return buffer.toString();
    }

    // Decoding of the masked clause fragments.
    private static char[] toCharArrayXor(final String text) {
        // Operates on a fresh array from toCharArray and adds an extra XOR only when the input has
        // one char.
        char[] data = text.toCharArray();
        if (data.length == 1) {
            data[0] ^= 0x57;
        }
        return data;
    }

    /**
     * Each char is XORed with a key that repeats every five positions, and the result is interned.
     */
    private static String decodeFragment(final char[] data) {
        char[] chars = data;
        for (int i = 0, length = chars.length; i < length; ++i) {
            char[] target = chars;
            int index = i;
            char c = target[index];
            int key;
            switch (i % 5) {
                case 0: key = 62; break;
                case 1: key = 71; break;
                case 2: key = 34; break;
                case 3: key = 19; break;
                 default: key = 87; break;
            }
            target[index] = (char)(c ^ key);
        }
        return new String(chars).intern();
    }
}
