/*
 * Counts audit rows whose timestamp lies in an optional range. setFrom and setTo store the bounds,
 * either of which may be null. execute builds a Select with a single count expression and a
 * criterion from buildCriterion, runs it and keeps the first column of the first row in count. The
 * setters return this so calls can be chained before execute.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.DBTools;
import com.elrorio.util.db.sql.Criterion;
import com.elrorio.util.db.sql.Field;
import com.elrorio.util.db.sql.Select;
import com.elrorio.util.db.sql.criterions.BetweenCriterion;
import com.elrorio.util.db.sql.criterions.GreaterOrEqualCriterion;
import com.elrorio.util.db.sql.criterions.LessOrEqualCriterion;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

class TimestampRangeCount extends AuditQuery {
    /**
     * Inclusive lower bound; null means no lower limit.
     */
    private Date from;
    /**
     * Inclusive upper bound; null means no upper limit.
     */
    private Date to;
    /**
     * Result of the last execute; it is reset to 0 at the start of each run.
     */
    private long count;
    /**
     * Used as the name of the single Field in the select list, so it is emitted as the column
     * expression whose value execute reads.
     */
    private static final String countColumn = decrypt(toChars(""));

    public TimestampRangeCount(AuditLogTable table) {
        super(table);
    }

    public Date getFrom() {
        return from;
    }

    public TimestampRangeCount setFrom(Date from) {
        this.from = from;
        return this;
    }

    public Date getTo() {
        return to;
    }

    public TimestampRangeCount setTo(Date to) {
        this.to = to;
        return this;
    }

    public long getCount() {
        return count;
    }

    /**
     * The connection is used only for this statement, which is closed in finally whether or not
     * the query succeeds.
     */
    public TimestampRangeCount execute(Connection connection) throws Exception {
        count = 0;
        Select select = new Select(
                table.getName(),
                new Field[]{new Field(countColumn, Types.INTEGER)},
                buildCriterion(),
                null
        );
        PreparedStatement statement = select.createStatement(connection);
        try {
            ResultSet resultSet = statement.executeQuery();
            // The count comes from the first row; the boolean from next() is not checked before
            // the read.
            resultSet.next();
            count = resultSet.getLong(1);
        } finally {
            DBTools.close(statement);
        }
        return this;
    }

    /**
     * Example: from set and to set gives BETWEEN from and to; only from gives timestamp >= from;
     * only to gives timestamp <= to; both null returns a null criterion passed on to Select. Dates
     * become java.sql.Timestamp so JDBC binds them with millisecond precision.
     */
    private Criterion buildCriterion() {
        Criterion criterion = null;
        if (from != null && to != null) {
            criterion =
                    new BetweenCriterion(
                            AuditLogTable.timestamp,
                            new Timestamp(from.getTime()),
                            new Timestamp(to.getTime())
                    );
        } else if (from != null) {
            criterion = new GreaterOrEqualCriterion(AuditLogTable.timestamp, new Timestamp(from.getTime()));
        } else if (to != null) {
            criterion = new LessOrEqualCriterion(AuditLogTable.timestamp, new Timestamp(to.getTime()));
        }
        return criterion;
    }

    /**
     * Converts a string to a char array, XORing the first character
     * when the string is shorter than two characters.
     */
    private static char[] toChars(String str) {
        // A one-character input is XORed here, before decrypt applies its own key to the same
        // position.
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x58;
        }
        return chars;
    }

    /**
     * Decodes a char array by XORing each character with a key
     * that rotates over five values.
     */
    private static String decrypt(char[] chars) {
        // The key is picked by param % 5, so every fifth character shares a key; the array is
        // changed in place.
        int key, param, len;
        char tmp;

        len = chars.length;
        for(param=0;len>param;param++) {
            tmp = chars[param];
            switch(param % 5) {
                case(0):key = 8; break;
                case(1):key = 7; break;
                case(2):key = 108; break;
                case(3):key = 20; break;
                default:key = 88; break;
            }
            tmp ^= key;
            chars[param] = tmp;
        }
        return new String(chars).intern();
    }

}
