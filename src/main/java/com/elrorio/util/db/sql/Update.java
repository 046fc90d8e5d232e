/*
 * Assembles a parameterised update command from a table, paired arrays of Field and values, and an
 * optional Criterion. createStatement prepares the text and binds the values first, then the
 * criterion's parameters. The index where the values end is passed on, so the criterion's
 * placeholders are numbered after the value slots. The constructor requires both arrays to be
 * non-empty and of equal length. createClause emits the leading fragment, table, assignment list
 * and criterion, in that order. Fragments are decoded at class load by the static helpers.
 */
package com.elrorio.util.db.sql;

import com.elrorio.util.Assert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * <pre>
 *
 *
 * Update Command.
 * </pre>
 */

public class Update
{

    // -------------------------- STATIC INITIALISERS --------------------------

    // -------------------------------------------------------------------------
    //                                                                 SQL clause fragments
    // -------------------------------------------------------------------------

    private static final String[] fragments = {
        decodeFragment(toCharArrayXor("")),
        decodeFragment(toCharArrayXor("")),
        decodeFragment(toCharArrayXor("")),
        decodeFragment(toCharArrayXor("")),
        decodeFragment(toCharArrayXor("")),
        decodeFragment(toCharArrayXor(""))
        };

    // --------------------------------- FIELDS --------------------------------

    // -------------------------------------------------------------------------
    //                                                                       data
    // -------------------------------------------------------------------------

    private final String table;
    /**
     * Paired by index with values; fields[i] gives the assigned name and the SQL type for
     * values[i].
     */
    private final Field[] fields;
    private final Object[] values;
    /**
     * Optional; when null, the command has no criterion text and no further bindings after the
     * values.
     */
    private final Criterion criterion;

    // ------------------------------ CONSTRUCTORS -----------------------------

    public Update(String table, Field[] fields, Object[] values, Criterion criterion)
    {
        // The table name must pass Assert; a null fields or values array throws on the length
        // access.
        Assert.isValidString(table);
        this.table = table;

        Assert.greater(fields.length, 0L, fragments[3]);
        this.fields = fields;

        Assert.greater(values.length, 0L, fragments[3]);
        this.values = values;

        // Equal lengths let appendValues loop over fields and addValues loop over values with
        // matching indices.
        Assert.areEqual(this.fields.length, this.values.length, fragments[3]);
        this.criterion = criterion;
    }

    // ------------------------ INTERFACE METHODS ------------------------------

    // --------------------- Interface Object ---------------------------------

    @Override
    public String toString()
    {
        // Same text that createStatement prepares.
        return createClause();
    }

    // ------------------------ OTHER METHODS ----------------------------------

    // -------------------------------------------------------------------------
    //                                                                   behaviour
    // -------------------------------------------------------------------------

    public PreparedStatement createStatement(Connection connection) throws Exception
    {
        PreparedStatement statement = connection.prepareStatement(createClause());
        // addValues must run first: it returns the next free parameter index. With two values it
        // returns 3, so the criterion binds from 3.
        addCriterion(statement, addValues(statement));

        return statement;
    }

    // -------------------------------------------------------------------------
    //                                                              create clauses
    // -------------------------------------------------------------------------

    private String createClause()
    {
        // The criterion must come after the assignments, because its parameters are bound after
        // the values.
        StringBuffer buffer = new StringBuffer(fragments[4]);
        appendTable(buffer);
        appendValues(buffer);
        appendCriterion(buffer);

        return buffer.toString();
    }

    // -------------------------------------------------------------------------
    //                                                             append to clause
    // -------------------------------------------------------------------------

    private void appendTable(StringBuffer buffer)
    {
        // Here the table follows the leading fragment directly, with no fragment of its own in
        // between.
        buffer.append(table);
    }

    private void appendValues(StringBuffer buffer)
    {
        buffer.append(fragments[1]);
        for (int i = 0; i < fields.length; i++) {
            if (0 < i) {
                buffer.append(fragments[2]);
            }
            // Each name is followed by fragments[0], with fragments[2] between entries. Two fields
            // give name, fragments[0], fragments[2], name, fragments[0].
            buffer.append(fields[i].getName()).append(fragments[0]);
        }
    }

    private void appendCriterion(StringBuffer buffer)
    {
        if (null != criterion) {
            // fragments[5] goes before the criterion's text; its placeholders follow the value
            // slots.
            buffer.append(fragments[5]).append(criterion);
        }
    }

    // -------------------------------------------------------------------------
    //                                                             add to clause
    // -------------------------------------------------------------------------

    private int addValues(PreparedStatement statement) throws SQLException
    {
        // Declared outside the loop so its final value is still readable after the loop ends.
        int i = 0;
        for (i = 0; i < values.length; i++) {
            // values[0] goes to index 1, using fields[0].getType() as the target SQL type.
            statement.setObject(i + 1, values[i], fields[i].getType());
        }

        // After the loop i equals values.length. For three values, indices 1 to 3 are bound and 4
        // is returned as the first free index.
        return i + 1;
    }

    private void addCriterion(PreparedStatement statement,
                              int ordinal) throws SQLException
    {
        if (null != criterion) {
            // ordinal is the index right after the last value, so the criterion's bindings never
            // overwrite a value.
            criterion.addTo(statement, ordinal);
        }
    }

    // Decoding of the masked clause fragments.
    private static char[] toCharArrayXor(final String text) {
        // Works on a fresh copy from toCharArray; the extra XOR applies only to one-character
        // input.
        char[] data = text.toCharArray();
        if (data.length == 1) {
            data[0] ^= 0x34;
        }
        return data;
    }

    /**
     * Each char is XORed in place with a key chosen by its index modulo 5; index 3 takes 65.
     */
    private static String decodeFragment(final char[] data) {
        char[] chars = data;
        for (int i = 0, length = chars.length; i < length; ++i) {
            char[] target = chars;
            int index = i;
            char c = target[index];
            int key;
            switch (i % 5) {
                case 0: key = 93; break;
                case 1: key = 32; break;
                case 2: key = 46; break;
                case 3: key = 65; break;
                 default: key = 52; break;
            }
            target[index] = (char)(c ^ key);
        }
        // Interned so equal fragments share one String instance.
        return new String(chars).intern();
    }
}
