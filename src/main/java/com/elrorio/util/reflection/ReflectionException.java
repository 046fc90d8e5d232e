package com.elrorio.util.reflection;

/** An error met while finding or calling a member by reflection. */
public class ReflectionException extends Exception {

    public ReflectionException(Throwable cause) {
        super(cause);
    }
}
