package com.elrorio.util;

public final class Cast {

    private Cast() {
    }

    /** An unchecked cast to the type the caller expects. */
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object object) {
        return (T) object;
    }

    /** @return whether the object is an instance of the class */
    public static boolean instance(Object object, Class type) {
        return type.isInstance(object);
    }
}
