package com.elrorio.util.reflection;

/** A property that holds a line of text. */
public class StringField implements FieldType {

    private final String defaultValue;

    public StringField() {
        this("");
    }

    public StringField(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
