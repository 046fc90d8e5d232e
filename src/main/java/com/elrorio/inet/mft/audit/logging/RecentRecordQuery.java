/*
 * Reads audit rows into FileMetadata objects. setMaxRows stores a positive row limit, and query
 * selects every table field ordered by the timestamp column. It caps the statement at that limit,
 * converts each row through AuditLogTable.readRecord and stores the array for getRecords.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.FileMetadata;
import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.db.sql.Field;
import com.elrorio.util.db.sql.Order;
import com.elrorio.util.db.sql.Select;
import com.elrorio.util.event.AbstractEvent;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

class RecentRecordQuery extends AuditQuery {
    /**
     * Defaults to 0 until setMaxRows is called; under JDBC, setMaxRows(0) on a statement means no
     * limit.
     */
    private int maxRows;
    private FileMetadata[] records;

    private static final String errorMessage = decrypt(toChars(""));

    public RecentRecordQuery(AuditLogTable table) {
        super(table);
    }

    public int getMaxRows() {
        return maxRows;
    }

    /**
     * Rejects zero and negative values through Assert.greater, so a limit set here is at least 1.
     */
    public RecentRecordQuery setMaxRows(int maxRows) {
        Assert.greater(maxRows, 0L, errorMessage);
        this.maxRows = maxRows;
        return this;
    }

    public FileMetadata[] getRecords() {
        return records;
    }

    /**
     * records is cleared first, so if the query throws, getRecords returns null rather than a
     * stale earlier result.
     */
    public RecentRecordQuery query(Connection connection) throws Exception {
        boolean xOr = DatabaseLogHandler.enabled;
        this.records = null;
        Select select = new Select(table.getName(), table.getFields(), null, new Order(new Field[]{AuditLogTable.timestamp}, false));
        PreparedStatement statement = select.createStatement(connection);
        RecentRecordQuery result;
        try {
            // The row limit is applied by the driver, not by the SQL text produced by Select.
            statement.setMaxRows(maxRows);
            List<FileMetadata> records = new LinkedList<FileMetadata>();
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                records.add(this.table.readRecord(resultSet));
                if (xOr) {
                    break;
                }
            }
            // Sized to the list so the returned array has no trailing null slots; an empty result
            // yields a zero-length array, not null.
            this.records = records.toArray(new FileMetadata[records.size()]);
            result = RecentRecordQuery.this;
        } finally {
            // Closing the statement also closes its ResultSet under the JDBC contract, so the
            // result set is not closed on its own.
            DBTools.close(statement);
        }
        if (AbstractEvent.counter != 0) {
            DatabaseLogHandler.enabled = !xOr;
        }
        return result;
    }

    /**
     * Converts a string to a char array, XORing the first character
     * when the string is shorter than two characters.
     */
    private static char[] toChars(String str) {
        // Only a one-character input has its character XORed here before decrypt sees it.
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x29;
        }
        return chars;
    }

    /**
     * Decodes a char array by XORing each character with a key
     * that rotates over five values.
     */
    private static String decrypt(char[] chars) {
        // Rewrites the array in place with a key that cycles every five positions, then returns an
        // interned String.
        int key, len, param;
        char tmp;

        len = chars.length;
        for(param=0; len>param; param++) {
            tmp = chars[param];
            switch(param % 5) {
                case(0):key = 66; break;
                case(1):key = 38; break;
                case(2):key = 49; break;
                case(3):key = 68; break;
                default:key = 41; break;
            }
            tmp ^= key;
            chars[param] = tmp;
        }
        return new String(chars).intern();
    }

}
