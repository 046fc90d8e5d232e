package com.elrorio.util.db.sql;

import com.elrorio.util.Assert;

/** A column of a table: its name and its SQL type ({@link java.sql.Types}). */
public class Field {

    private final String name;
    private final int type;

    public Field(String name, int type) {
        Assert.notNull(name);
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return name;
    }
}
