/*
 * Base for criteria that test one field against one value: the constructor rejects a null field or
 * value, and addTo binds that value using the field's SQL type.
 */
package com.elrorio.util.db.sql.criterions;

import com.elrorio.util.Assert;
import com.elrorio.util.db.sql.Criterion;
import com.elrorio.util.db.sql.Field;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public abstract class TerminalCriterion implements Criterion {

    protected final Field field;
    protected final Object value;
    public static int sharedCount;

    protected TerminalCriterion(Field field, Object value) {
        super();

        Assert.notNull(field);
        this.field = field;

        Assert.notNull(value);
        this.value = value;
    }

    public int addTo(PreparedStatement statement, int i) throws SQLException {
        // Binds at i and returns i + 1 for the next criterion; e.g. i = 3 sets parameter 3 and
        // returns 4.
        statement.setObject(i++, value, field.getType());
        return i;
    }

}
