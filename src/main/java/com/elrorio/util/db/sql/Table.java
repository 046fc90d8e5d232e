package com.elrorio.util.db.sql;

import java.sql.Connection;
import java.sql.SQLException;

/** A table of a database: its name, its columns, and how to check for it, create it and drop it. */
public interface Table {

    String getName();

    Field[] getFields();

    boolean exists(Connection connection) throws SQLException;

    void create(Connection connection) throws SQLException;

    void delete(Connection connection) throws SQLException;
}
