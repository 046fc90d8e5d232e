package com.elrorio.util.db.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A condition of a WHERE clause: {@link #toString()} gives its SQL with a parameter marker for
 * each value, {@link #addTo(PreparedStatement, int)} binds the values.
 */
public interface Criterion {

    /**
     * Binds the criterion's values as the statement's parameters from the given index on.
     *
     * @return the index of the next parameter
     */
    int addTo(PreparedStatement statement, int index) throws SQLException;
}
