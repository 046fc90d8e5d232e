package com.elrorio.util.reflection.types;

import com.elrorio.util.reflection.FieldType;

/** A property that is true or false. */
public class BooleanField implements FieldType {

    private final boolean defaultValue;

    public BooleanField() {
        this(false);
    }

    public BooleanField(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean getDefaultValue() {
        return defaultValue;
    }
}
