package com.elrorio.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public final class DBTools {

    private DBTools() {
    }

    public static Connection getConnection(String url, String user, String password) throws SQLException {
        return DriverManager.getConnection(url, user, password);
    }

    /** Closes result sets, statements and connections quietly, in the order given; nulls are skipped. */
    public static void close(AutoCloseable... resources) {
        for (AutoCloseable resource : resources) {
            if (resource == null) continue;
            try {
                resource.close();
            } catch (Exception e) {
                // nothing more can be done
            }
        }
    }

    /** Rolls back quietly. */
    public static void rollback(Connection connection) {
        if (connection == null) return;
        try {
            connection.rollback();
        } catch (SQLException e) {
            // nothing more can be done
        }
    }
}
