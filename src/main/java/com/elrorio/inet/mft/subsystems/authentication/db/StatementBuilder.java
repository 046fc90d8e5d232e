package com.elrorio.inet.mft.subsystems.authentication.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a statement from an SQL pattern: each occurrence of an entry's pattern becomes a
 * parameter that takes the entry's value, so the values never become SQL text.
 */
class StatementBuilder {
    private final List<Entry> entries = new ArrayList<Entry>();

    public void addEntry(Entry entry) {
        entries.add(entry);
    }

    public PreparedStatement createPreparedStatement(String sqlPattern, Connection connection) throws SQLException {
        List<Entry> order = new ArrayList<Entry>();
        PreparedStatement statement = connection.prepareStatement(toSql(sqlPattern, order));
        bind(statement, order);
        return statement;
    }

    public CallableStatement createCallableStatement(String sqlPattern, Connection connection) throws SQLException {
        List<Entry> order = new ArrayList<Entry>();
        CallableStatement statement = connection.prepareCall(toSql(sqlPattern, order));
        bind(statement, order);
        return statement;
    }

    private String toSql(String sqlPattern, List<Entry> order) {
        StringBuilder sql = new StringBuilder();
        int position = 0;
        while (true) {
            Entry next = null;
            int nextIndex = -1;
            for (Entry entry : entries) {
                if (entry.pattern.length() == 0) {
                    continue;
                }
                int index = sqlPattern.indexOf(entry.pattern, position);
                if (index >= 0 && (nextIndex < 0 || index < nextIndex)) {
                    next = entry;
                    nextIndex = index;
                }
            }
            if (next == null) {
                return sql.append(sqlPattern.substring(position)).toString();
            }
            sql.append(sqlPattern, position, nextIndex).append('?');
            order.add(next);
            position = nextIndex + next.pattern.length();
        }
    }

    private void bind(PreparedStatement statement, List<Entry> order) throws SQLException {
        for (int i = 0; i < order.size(); i++) {
            order.get(i).set(statement, i + 1);
        }
    }

    /** A pattern of the SQL and the value it stands for. */
    abstract static class Entry {
        private final String pattern;

        Entry(String pattern) {
            this.pattern = pattern;
        }

        abstract void set(PreparedStatement statement, int index) throws SQLException;
    }

    /** A pattern that stands for a string value. */
    static class StringEntry extends Entry {
        private final String value;

        StringEntry(String pattern, String value) {
            super(pattern);
            this.value = value;
        }

        void set(PreparedStatement statement, int index) throws SQLException {
            statement.setString(index, value);
        }
    }
}
