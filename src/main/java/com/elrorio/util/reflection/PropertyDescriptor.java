/*
 * Holds a property's name, whether it is required, and the FieldType for its values; these fields
 * are final and set only by the constructors.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;

public class PropertyDescriptor {

    private final String propertyName;
    private final boolean required;
    private final FieldType fieldType;
    public static int guardFlag;

    public PropertyDescriptor(String propertyName, boolean required) {
        // Defaults the field type to a new StringField.
        this(propertyName, required, new StringField());
    }

    public PropertyDescriptor(String propertyName, boolean required, FieldType fieldType) {
        Assert.isValidString(propertyName);
        this.propertyName = propertyName;
        this.required = required;
        // Unlike the name, the field type is stored without any check.
        this.fieldType = fieldType;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public boolean isRequired() {
        return required;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public String toString() {
        return propertyName;
    }
}
