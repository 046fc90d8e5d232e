/*
 * Assembles a parameterised insert command from a table name, an array of Field and a matching
 * array of values, then binds those values into a JDBC PreparedStatement. The constructor requires
 * both arrays to be non-empty and of equal length. The later loops depend on that, because they
 * index fields by the positions in values. createClause joins a leading fragment, the table, the
 * field names and one slot per value, in that order. toString returns the same text, and
 * createStatement prepares it and sets each value with its field's type. Fragments are decoded
 * once at class load by the static helpers.
 */
package com.elrorio.util.db.sql;

import com.elrorio.util.Assert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * <pre>
 *
 * Insert Command.
 * </pre>
 */

public class Insert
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
        decodeFragment(toCharArrayXor("")),
        decodeFragment(toCharArrayXor(""))
        };

    // --------------------------------- FIELDS --------------------------------

    // -------------------------------------------------------------------------
    //                                                                       data
    // -------------------------------------------------------------------------

    private final String table;
    /**
     * Paired by index with values: fields[i] gives the name written into the clause and the SQL
     * type used to bind values[i].
     */
    private final Field[] fields;
    private final Object[] values;

    // ------------------------------ CONSTRUCTORS -----------------------------

    public Insert(String table, Field[] fields, Object[] values)
    {
        // The table name is checked first; a failing Assert ends construction before any field is
        // set.
        Assert.isValidString(table);
        this.table = table;

        // A null array throws on the length access before Assert runs, and an empty one fails this
        // check.
        Assert.greater(fields.length, 0L, fragments[2]);
        this.fields = fields;

        Assert.greater(values.length, 0L, fragments[2]);
        this.values = values;

        // Equal lengths are required because appendFields and addValues loop over values.length
        // while reading fields[i].
        Assert.areEqual(this.fields.length, this.values.length, fragments[1]);
    }

    // ------------------------ INTERFACE METHODS ------------------------------

    // --------------------- Interface Object ---------------------------------

    @Override
    public String toString()
    {
        // Same text that createStatement prepares, so it can be logged to see the statement.
        return createClause();
    }

    // ------------------------ OTHER METHODS ----------------------------------

    // -------------------------------------------------------------------------
    //                                                                   behaviour
    // -------------------------------------------------------------------------

    public PreparedStatement createStatement(Connection connection) throws Exception
    {
        PreparedStatement statement = connection.prepareStatement(createClause());
        // Binds parameter indices 1 through values.length, one for each slot that appendValues
        // wrote.
        addValues(statement);

        return statement;
    }

    // -------------------------------------------------------------------------
    //                                                              create clauses
    // -------------------------------------------------------------------------

    private String createClause()
    {
        // Order matters: leading fragment, table, field list, value slots. Value slot i must line
        // up with field name i.
        StringBuffer buffer = new StringBuffer(fragments[5]);
        appendTable(buffer);
        appendFields(buffer);
        appendValues(buffer);

        return buffer.toString();
    }

    // -------------------------------------------------------------------------
    //                                                             append to clause
    // -------------------------------------------------------------------------

    private void appendTable(StringBuffer buffer)
    {
        buffer.append(fragments[0]).append(table);
    }

    private void appendFields(StringBuffer buffer)
    {
        buffer.append(fragments[6]);
        // Bounded by values.length, which the constructor makes equal to fields.length. With three
        // fields, fragments[4] is added twice, before the second and third names.
        for (int i = 0; i < values.length; i++) {
            if (0 < i) {
                buffer.append(fragments[4]);
            }
            buffer.append(fields[i].getName());
        }
        buffer.append("");
    }

    private void appendValues(StringBuffer buffer)
    {
        // fragments[3] comes between the field list and the value slots.
        buffer.append(fragments[3]);
        // Writes one slot per value with fragments[4] between slots, so the number of slots
        // matches the number of setObject calls in addValues.
        for (int i = 0; i < values.length; i++) {
            if (0 < i) {
                buffer.append(fragments[4]);
            }
            buffer.append("");
        }
        buffer.append("");
    }

    // -------------------------------------------------------------------------
    //                                                             add to clause
    // -------------------------------------------------------------------------

    private void addValues(PreparedStatement statement) throws SQLException
    {
        for (int i = 0; i < values.length; i++) {
            // Indices are 1-based, so values[2] is bound at index 3. fields[2].getType() is passed
            // as the target SQL type for the driver's conversion.
            statement.setObject(i + 1, values[i], fields[i].getType());
        }
    }

    // Decoding of the masked clause fragments.
    private static char[] toCharArrayXor(final String text) {
        // toCharArray gives a fresh array, so the decoding never changes the literal.
        char[] data = text.toCharArray();
        // Applies only to one-character input; other lengths pass through untouched.
        if (data.length == 1) {
            data[0] ^= 0x0A;
        }
        return data;
    }

    /**
     * Each char is XORed in place with a key chosen by its index modulo 5; index 7 takes the
     * case-2 key, 26.
     */
    private static String decodeFragment(final char[] data) {
        char[] chars = data;
        for (int i = 0, length = chars.length; i < length; ++i) {
            char[] target = chars;
            int index = i;
            char c = target[index];
            int key;
            switch (i % 5) {
                case 0: key = 113; break;
                case 1: key = 126; break;
                case 2: key = 26; break;
                case 3: key = 36; break;
                 default: key = 10; break;
            }
            target[index] = (char)(c ^ key);
        }
        // Interned so equal fragments share one String instance.
        return new String(chars).intern();
    }
}
