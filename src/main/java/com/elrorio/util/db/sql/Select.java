/*
 * Assembles a select command from a table, a possibly empty list of Field, an optional Criterion
 * and an optional Order, then prepares it as a JDBC PreparedStatement. createClause appends the
 * leading fragment, the field list, the table, the criterion and the ordering, in that order. Each
 * optional part is skipped when it is null. toString returns the same text. createStatement
 * prepares it and then has the criterion bind its parameters from index 1, since it is the only
 * part that binds values. Fragments are decoded once at class load by the static helpers.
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
 * Select Command.
 * </pre>
 */

public class Select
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
        decodeFragment(toCharArrayXor(""))
        };

    // --------------------------------- FIELDS --------------------------------

    // -------------------------------------------------------------------------
    //                                                                       data
    // -------------------------------------------------------------------------

    private final String table;
    /**
     * Must not be null but may be empty; an empty array takes the first branch of appendFields
     * instead of listing names.
     */
    private final Field[] fields;
    /**
     * Optional; when null, neither the criterion text nor any bindings are added.
     */
    private final Criterion criterion;
    /**
     * Optional; when null, no ordering text is appended. Order's own toString supplies the
     * rendered text.
     */
    private final Order order;

    // ------------------------------ CONSTRUCTORS -----------------------------

    public Select(String table, Field[] fields, Criterion criterion, Order order)
    {
        // The table must pass Assert and fields must be non-null; criterion and order are stored
        // without checks.
        Assert.isValidString(table);
        this.table = table;
        Assert.notNull(fields);
        this.fields = fields;
        this.criterion = criterion;
        this.order = order;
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
        // Only the criterion sets parameters here, starting at JDBC index 1.
        addCriterion(statement);

        return statement;
    }

    // -------------------------------------------------------------------------
    //                                                              create clauses
    // -------------------------------------------------------------------------

    private String createClause()
    {
        // The fields come right after the leading fragment and before the table, and the criterion
        // must precede the ordering in the text.
        StringBuffer buffer = new StringBuffer(fragments[2]);
        appendFields(buffer);
        appendTable(buffer);
        appendCriterion(buffer);
        appendOrderBy(buffer);

        return buffer.toString();
    }

    // -------------------------------------------------------------------------
    //                                                             append to clause
    // -------------------------------------------------------------------------

    private void appendFields(StringBuffer buffer)
    {
        // Empty field array: an empty string is appended here in place of a name list.
        if (0 == fields.length) {
            buffer.append("");
        } else {
            // fragments[0] separates names, so three fields render as name, fragments[0], name,
            // fragments[0], name.
            for (int i = 0; i < fields.length; i++) {
                if (0 < i) {
                    buffer.append(fragments[0]);
                }
                buffer.append(fields[i].getName());
            }
        }
    }

    private void appendTable(StringBuffer buffer)
    {
        // fragments[4] goes before the table name, which is appended as given.
        buffer.append(fragments[4]).append(table);
    }

    private void appendCriterion(StringBuffer buffer)
    {
        if (null != criterion) {
            // The criterion's placeholders must match what addCriterion binds from index 1.
            buffer.append(fragments[1]).append(criterion);
        }
    }

    private void appendOrderBy(StringBuffer buffer)
    {
        if (null != order) {
            // Appended last, after any criterion text, with fragments[3] in front.
            buffer.append(fragments[3]).append(order);
        }
    }

    // -------------------------------------------------------------------------
    //                                                             add to clause
    // -------------------------------------------------------------------------

    private void addCriterion(PreparedStatement statement) throws SQLException
    {
        // Same null test as appendCriterion, so the text and the bindings stay consistent.
        if (null != criterion) {
            criterion.addTo(statement, 1);
        }
    }

    // Decoding of the masked clause fragments.
    private static char[] toCharArrayXor(final String text) {
        // Copies the literal into a new array; one-character input also gets an extra XOR.
        char[] data = text.toCharArray();
        if (data.length == 1) {
            data[0] ^= 0x1E;
        }
        return data;
    }

    /**
     * XORs each char in place with a five-position repeating key: index 4 uses 30, and index 9
     * uses 30 again.
     */
    private static String decodeFragment(final char[] data) {
        char[] chars = data;
        for (int i = 0, length = chars.length; i < length; ++i) {
            char[] target = chars;
            int index = i;
            char c = target[index];
            int key;
            switch (i % 5) {
                case 0: key = 104; break;
                case 1: key = 103; break;
                case 2: key = 109; break;
                case 3: key = 83; break;
                 default: key = 30; break;
            }
            target[index] = (char)(c ^ key);
        }
        // Interned so equal fragments share one instance.
        return new String(chars).intern();
    }
}
