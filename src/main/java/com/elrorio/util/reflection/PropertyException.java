package com.elrorio.util.reflection;

/** An error met while reading or writing an {@link ObjectProperty}. */
public class PropertyException extends Exception {

    public PropertyException(Throwable cause, ObjectProperty property) {
        super(String.valueOf(property), cause);
    }
}
