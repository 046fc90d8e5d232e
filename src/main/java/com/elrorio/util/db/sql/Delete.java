/*
 * Assembles the text of a delete command from clause fragments, a table name and an optional
 * Criterion, and turns that text into a JDBC PreparedStatement. The constructor checks the table
 * name. createClause joins a leading fragment, the table and, when a criterion is present, the
 * criterion's own text. Both toString and createStatement use that same text. createStatement
 * prepares it on the given connection and then lets the criterion bind its parameters from index
 * 1. The fragments are decoded once at class load by the two static helpers at the end.
 */
package com.elrorio.util.db.sql;

import com.elrorio.util.Assert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * <pre>
 *
 * Delete Command.
 * </pre>
 */

public class Delete
{

    // -------------------------- STATIC INITIALISERS --------------------------

    // -------------------------------------------------------------------------
    //                                                                 SQL clause fragments
    // -------------------------------------------------------------------------

    private static final String[] fragments = {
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
     * May be null; in that case no criterion text is appended and no parameters are bound.
     */
    private final Criterion criterion;

    // ------------------------------ CONSTRUCTORS -----------------------------

    public Delete(String table, Criterion criterion)
    {
        // Only the table name goes through Assert before it is stored; the criterion is left
        // unchecked because null is an accepted value.
        Assert.isValidString(table);
        this.table = table;
        this.criterion = criterion;
    }

    // ------------------------ INTERFACE METHODS ------------------------------

    // --------------------- Interface Object ---------------------------------

    @Override
    public String toString()
    {
        // Returns the same text that createStatement prepares, so printing a Delete shows the
        // statement the connection receives.
        return createClause();
    }

    // ------------------------ OTHER METHODS ----------------------------------

    // -------------------------------------------------------------------------
    //                                                                   behaviour
    // -------------------------------------------------------------------------

    public PreparedStatement createStatement(Connection connection) throws Exception
    {
        // The clause is rebuilt on each call, and it must be prepared first, because parameters
        // can only be set on an existing PreparedStatement.
        PreparedStatement statement = connection.prepareStatement(createClause());
        // JDBC parameter indices are 1-based, and only the criterion binds parameters in this
        // command, so it starts at 1.
        addCriterion(statement);

        return statement;
    }

    // -------------------------------------------------------------------------
    //                                                              create clauses
    // -------------------------------------------------------------------------

    private String createClause()
    {
        // The order is fixed: leading fragment, then table, then criterion. Moving the criterion
        // would put its placeholders where addCriterion does not expect them.
        StringBuffer buffer = new StringBuffer(fragments[2]);
        appendTable(buffer);
        appendCriterion(buffer);

        return buffer.toString();
    }

    // -------------------------------------------------------------------------
    //                                                            append to clause
    // -------------------------------------------------------------------------

    private void appendTable(StringBuffer buffer)
    {
        // fragments[0] goes before the table name, which is appended as given, with no quoting.
        buffer.append(fragments[0]).append(table);
    }

    private void appendCriterion(StringBuffer buffer)
    {
        if (null != criterion) {
            // The criterion's toString supplies its text after fragments[1]. The placeholders in
            // that text must match what its addTo binds.
            buffer.append(fragments[1]).append(criterion);
        }
    }

    // -------------------------------------------------------------------------
    //                                                             add to clause
    // -------------------------------------------------------------------------

    private void addCriterion(PreparedStatement statement) throws SQLException
    {
        // Uses the same null test as appendCriterion, so the text and the bindings always agree on
        // whether a criterion exists.
        if (null != criterion) {
            criterion.addTo(statement, 1);
        }
    }

    // Decoding of the masked clause fragments.
    private static char[] toCharArrayXor(final String text) {
        // toCharArray returns a new array, so the in-place changes below never touch the literal.
        char[] data = text.toCharArray();
        // Only a one-character input gets this extra XOR; empty or longer inputs go to
        // decodeFragment unchanged.
        if (data.length == 1) {
            data[0] ^= 0x4D;
        }
        return data;
    }

    /**
     * XORs each char in place with a key that repeats every five positions, so index 0 and index 5
     * both use 32 and index 6 uses 84.
     */
    private static String decodeFragment(final char[] data) {
        char[] chars = data;
        for (int i = 0, length = chars.length; i < length; ++i) {
            char[] target = chars;
            int index = i;
            char c = target[index];
            int key;
            switch (i % 5) {
                case 0: key = 32; break;
                case 1: key = 84; break;
                case 2: key = 97; break;
                case 3: key = 115; break;
                 default: key = 77; break;
            }
            target[index] = (char)(c ^ key);
        }
        // Interning makes equal decoded fragments share one String instance across the class.
        return new String(chars).intern();
    }
}
