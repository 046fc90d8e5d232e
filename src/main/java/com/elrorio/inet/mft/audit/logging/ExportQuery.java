package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.FileMetadata;
import com.elrorio.inet.mft.RecordIterator;
import com.elrorio.util.DBTools;
import com.elrorio.util.db.sql.Criterion;
import com.elrorio.util.db.sql.Field;
import com.elrorio.util.db.sql.Order;
import com.elrorio.util.db.sql.Select;
import com.elrorio.util.db.sql.criterions.BetweenCriterion;
import com.elrorio.util.db.sql.criterions.GreaterOrEqualCriterion;
import com.elrorio.util.db.sql.criterions.LessOrEqualCriterion;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Reads the records of a database log between two dates (either may be null), oldest first;
 * it owns the connection and closes it with the iterator.
 */
class ExportQuery extends AuditQuery implements RecordIterator {

    private final Connection connection;
    private final long total;
    private final PreparedStatement statement;
    private final ResultSet resultSet;
    private long read;

    public ExportQuery(AuditLogTable table, Date from, Date to, Connection connection) throws Exception {
        super(table);
        this.connection = connection;
        total = new TimestampRangeCount(table).setFrom(from).setTo(to).execute(connection).getCount();
        Select select = new Select(table.getName(), table.getFields(), criterion(from, to),
                new Order(new Field[]{AuditLogTable.timestamp}, true));
        statement = select.createStatement(connection);
        resultSet = statement.executeQuery();
    }

    public synchronized FileMetadata next() throws IOException {
        try {
            if (!resultSet.next()) {
                return null;
            }
            read++;
            return table.readRecord(resultSet);
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    public synchronized int getProgressPercents() {
        return total == 0 ? 100 : (int) Math.min(100L, read * 100 / total);
    }

    public void close() {
        DBTools.close(resultSet, statement, connection);
    }

    private static Criterion criterion(Date from, Date to) {
        if (from != null && to != null) {
            return new BetweenCriterion(AuditLogTable.timestamp, new Timestamp(from.getTime()), new Timestamp(to.getTime()));
        }
        if (from != null) {
            return new GreaterOrEqualCriterion(AuditLogTable.timestamp, new Timestamp(from.getTime()));
        }
        if (to != null) {
            return new LessOrEqualCriterion(AuditLogTable.timestamp, new Timestamp(to.getTime()));
        }
        return null;
    }
}
