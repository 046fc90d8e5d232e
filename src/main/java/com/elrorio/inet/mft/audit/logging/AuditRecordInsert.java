/*
 * Writes one audit entry as a row. setRecord stores a FileMetadata and cuts four of its free-text
 * properties to at most MAX_LENGTH characters; save then builds an Insert from a column list and a
 * value list that must stay in the same order, runs it on the given connection and closes the
 * statement. The id column is left out of the insert.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.FileMetadata;
import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.db.sql.Field;
import com.elrorio.util.db.sql.Insert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.LinkedList;
import java.util.List;

class AuditRecordInsert extends AuditQuery {
    /**
     * Upper bound in characters for the owner, group, label and comment values before insertion.
     */
    private static final int MAX_LENGTH = 1024;

    private FileMetadata record;

    public AuditRecordInsert(AuditLogTable table) {
        super(table);
    }

    public FileMetadata getRecord() {
        return record;
    }

    /**
     * Truncation changes the caller's object itself, not a copy, so the caller will see the
     * shortened strings afterwards.
     */
    public AuditRecordInsert setRecord(FileMetadata record) {
        Assert.notNull(record);
        this.record = record;
        truncateFields(this.record);
        return this;
    }

    /**
     * Must follow setRecord; with no record set, values() passes null to table.toTimestamp, which
     * dereferences it. The statement is closed in finally even if executeUpdate throws.
     */
    public AuditRecordInsert save(Connection connection) throws Exception {
        Insert insert = new Insert(table.getName(), columns(), values());
        PreparedStatement statement = insert.createStatement(connection);
        try {
            statement.executeUpdate();
        } finally {
            DBTools.close(statement);
        }
        return this;
    }

    /**
     * Position i here must match position i in values(); reordering only one list would put values
     * into the wrong columns.
     */
    private Field[] columns() {
        return new Field[]{table.timestamp, table.source, table.sourceId, table.target, table.targetId,
                table.operation, table.user, table.host, table.path, table.status, table.size, table.duration};
    }

    private Object[] values() {
        List values = new LinkedList();
        values.add(table.toTimestamp(record));
        values.add(table.toSource(record));
        values.add(table.toSourceId(record));
        values.add(table.toTarget(record));
        values.add(table.toTargetId(record));
        values.add(table.toOperation(record));
        values.add(table.toUser(record));
        values.add(table.toHost(record));
        values.add(table.toPath(record));
        values.add(table.toStatus(record));
        values.add(table.toSize(record));
        values.add(table.toDuration(record));
        return values.toArray();
    }

    /**
     * Only these four properties, which feed the user, host, path and status columns, are
     * truncated; source, target and operation strings pass through at full length.
     */
    private void truncateFields(FileMetadata record) {
        record.setOwner(truncate(record.getOwner()));
        record.setGroup(truncate(record.getGroup()));
        record.setLabel(truncate(record.getLabel()));
        record.setComment(truncate(record.getComment()));
    }

    /**
     * Example: a 1500-character value becomes its first 1024 characters; a 1024-character value
     * gives substring(0,1024), the same content; null and shorter values are returned unchanged.
     */
    private String truncate(String value) {
        if (value != null && value.length() >= MAX_LENGTH) {
            return value.substring(0,MAX_LENGTH);
        }
        return value;
    }

}
