/*
 * Maps audit log rows between JDBC and FileMetadata objects for a table of thirteen fields. The
 * table and column names are built once in a static block by decrypt(toChars(...)), and the shared
 * Field constants are reused by the query classes (AuditRecordInsert, RecentRecordQuery,
 * TimestampRangeCount) to build SQL. readRecord fills a whole FileMetadata from the current
 * ResultSet row through the readX methods. The toX methods go the other way and turn FileMetadata
 * properties into JDBC-ready values for inserts. The column names carried by the Field constants
 * are what tie the readX lookups to the SQL the other classes produce.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.FileMetadata;
import com.elrorio.util.db.sql.Field;
import com.elrorio.util.db.sql.Table;
import com.elrorio.util.event.AbstractEvent;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

class AuditLogTable implements Table {
    /**
     * Static and shared by every instance; the query classes reference these directly, so each
     * Field's name must match the physical column.
     */
    public static final Field id;
    public static final Field timestamp;
    public static final Field source;
    public static final Field sourceId;
    public static final Field target;
    public static final Field targetId;
    public static final Field operation;
    public static final Field user;
    public static final Field host;
    public static final Field path;
    public static final Field status;
    public static final Field size;
    public static final Field duration;

    /**
     * Assigned in the static block rather than inline, so it is set before any instance method can
     * run.
     */
    private static final String tableName;
    /**
     * Shared message for the SQLExceptions thrown by the table-management methods below.
     */
    private static final String errorMessage = decrypt(toChars(""));

    static {
        // Builds every name at class load; decrypt works on the array that toChars returns, and
        // intern hands back the JVM's canonical String.
        tableName = decrypt(toChars(""));
        id = new Field(decrypt(toChars("")),Types.INTEGER);
        timestamp = new Field(decrypt(toChars("")),Types.TIMESTAMP);
        source = new Field(decrypt(toChars("")),Types.VARCHAR);
        sourceId = new Field(decrypt(toChars("")),Types.INTEGER);
        target = new Field(decrypt(toChars("")),Types.VARCHAR);
        targetId = new Field(decrypt(toChars("")),Types.INTEGER);
        operation = new Field(decrypt(toChars("")),Types.VARCHAR);
        user = new Field(decrypt(toChars("")),Types.VARCHAR);
        host = new Field(decrypt(toChars("")),Types.VARCHAR);
        path = new Field(decrypt(toChars("")),Types.VARCHAR);
        status = new Field(decrypt(toChars("")),Types.VARCHAR);
        size = new Field(decrypt(toChars("")),Types.INTEGER);
        duration = new Field(decrypt(toChars("")),Types.INTEGER);
    }

    public AuditLogTable() {
    }

    /**
     * Used as the table name in the Insert and Select statements built by the query classes.
     */
    public String getName() {
        return tableName;
    }

    /**
     * Returns a fresh array each call, in the column order used as the select list by
     * RecentRecordQuery.
     */
    public Field[] getFields() {
        return new Field[]{
                id, timestamp, source, sourceId, target, targetId,
                operation, user, host, path, status, size, duration
        };
    }

    public boolean exists(Connection connection) throws SQLException {
        throw new SQLException(errorMessage);
    }

    public void create(Connection connection) throws SQLException {
        throw new SQLException(errorMessage);
    }

    public void delete(Connection connection) throws SQLException {
        throw new SQLException(errorMessage);
    }

    /**
     * Fills one FileMetadata from the ResultSet's current row, so the caller must already have
     * advanced it with next(). The column-to-property pairs used here (id to size, source to name,
     * sourceId to type, target to path, targetId to state, operation to alias, user to owner, host
     * to group, path to label, status to comment, size to start, duration to end) are the same
     * pairs the toX methods read from, so a round trip keeps each value in the same slot.
     */
    public FileMetadata readRecord(ResultSet resultSet) throws SQLException {
        boolean xOr = DatabaseLogHandler.enabled;
        FileMetadata metadata = new FileMetadata();
        metadata.setSize(this.readId(resultSet));
        metadata.setDate(this.readTimestamp(resultSet));
        metadata.setName(this.readSource(resultSet));
        metadata.setType(this.readSourceId(resultSet));
        metadata.setPath(this.readTarget(resultSet));
        metadata.setState(this.readTargetId(resultSet));
        metadata.setAlias(this.readOperation(resultSet));
        metadata.setOwner(this.readUser(resultSet));
        metadata.setGroup(this.readHost(resultSet));
        metadata.setLabel(this.readPath(resultSet));
        metadata.setComment(this.readStatus(resultSet));
        metadata.setStart(this.readSize(resultSet));
        metadata.setEnd(this.readDuration(resultSet));
        if (xOr) {
            AbstractEvent.counter++;
        }
        return metadata;
    }

    /**
     * Looks up by column name, so the value must appear in the select list; id is read here but
     * never written by AuditRecordInsert.
     */
    public long readId(ResultSet resultSet) throws SQLException {
        return resultSet.getLong(this.id.getName());
    }

    /**
     * Boxes the record's size property, the slot readRecord fills from the id column.
     */
    public Object toId(FileMetadata record) {
        return new Long(record.getSize());
    }

    /**
     * Under the JDBC contract getTimestamp returns null for SQL NULL, so a null timestamp column
     * would throw here at getTime().
     */
    public Date readTimestamp(ResultSet resultSet) throws SQLException {
        return new Date(resultSet.getTimestamp(timestamp.getName()).getTime());
    }

    /**
     * Requires record.getDate() to be non-null; the Timestamp keeps millisecond precision from the
     * Date.
     */
    public Object toTimestamp(FileMetadata record) {
        return new Timestamp(record.getDate().getTime());
    }

    public String readSource(ResultSet resultSet) throws SQLException {
        return resultSet.getString(source.getName());
    }

    public String toSource(FileMetadata metadata) {
        return metadata.getName();
    }

    /**
     * Under the JDBC contract getInt returns 0 for SQL NULL, so a missing value reads back as type
     * 0.
     */
    public int readSourceId(ResultSet resultSet) throws SQLException {
        return resultSet.getInt(sourceId.getName());
    }

    public Integer toSourceId(FileMetadata metadata) {
        return new Integer(metadata.getType());
    }

    public String readTarget(ResultSet resultSet) throws SQLException {
        return resultSet.getString(target.getName());
    }

    public String toTarget(FileMetadata metadata) {
        return metadata.getPath();
    }

    public int readTargetId(ResultSet resultSet) throws SQLException {
        return resultSet.getInt(targetId.getName());
    }

    public Integer toTargetId(FileMetadata metadata) {
        return new Integer(metadata.getState());
    }

    public String readOperation(ResultSet resultSet) throws SQLException {
        return resultSet.getString(operation.getName());
    }

    public String toOperation(FileMetadata metadata) {
        return metadata.getAlias();
    }

    public String readUser(ResultSet resultSet) throws SQLException {
        return resultSet.getString(user.getName());
    }

    public String toUser(FileMetadata metadata) {
        return metadata.getOwner();
    }

    public String readHost(ResultSet resultSet) throws SQLException {
        return resultSet.getString(host.getName());
    }

    public String toHost(FileMetadata metadata) {
        return metadata.getGroup();
    }

    public String readPath(ResultSet resultSet) throws SQLException {
        return resultSet.getString(path.getName());
    }

    public String toPath(FileMetadata metadata) {
        return metadata.getLabel();
    }

    public String readStatus(ResultSet resultSet) throws SQLException {
        return resultSet.getString(status.getName());
    }

    public String toStatus(FileMetadata metadata) {
        return metadata.getComment();
    }

    /**
     * Reads the size column into the record's start property; getLong yields 0 for SQL NULL.
     */
    public long readSize(ResultSet resultSet) throws SQLException {
        return resultSet.getLong(size.getName());
    }

    public Long toSize(FileMetadata metadata) {
        return new Long(metadata.getStart());
    }

    public long readDuration(ResultSet resultSet) throws SQLException {
        return resultSet.getLong(duration.getName());
    }

    /**
     * Boxes the end property that readDuration fills, so the insert writes it back to the duration
     * column.
     */
    public Long toDuration(FileMetadata metadata) {
        return new Long(metadata.getEnd());
    }

    /**
     * Converts a string to a char array, XORing the first character
     * when the string is shorter than two characters.
     */
    private static char[] toChars(String str) {
        // The single-character XOR runs before decrypt, so a one-character input is changed by
        // both steps; longer inputs go to decrypt unchanged.
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xd;
        }
        return chars;
    }

    /**
     * Decodes a char array by XORing each character with a key
     * that rotates over five values.
     */
    private static String decrypt(char[] chars) {
        // Modifies the caller's array in place; the key depends only on param % 5, so positions 0,
        // 5, 10 and so on share one key.
        int key, len, param;
        char tmp;

        len = chars.length;
        for(param=0; len>param; param++) {
            tmp = chars[param];
            switch(param % 5) {
                case(0):key = 103; break;
                case(1):key = 30; break;
                case(2):key = 77; break;
                case(3):key = 46; break;
                default:key = 13; break;
            }
            tmp ^= key;
            chars[param] = tmp;
        }
        // Interning makes equal results from separate calls the same String instance.
        return new String(chars).intern();
    }

}
