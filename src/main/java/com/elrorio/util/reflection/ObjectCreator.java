package com.elrorio.util.reflection;

/** Creates objects with their constructor without arguments. */
public final class ObjectCreator {

    private ObjectCreator() {
    }

    public static <T> T create(Class<T> clazz) throws ReflectionException {
        return ConstructorInvoker.invoke(clazz);
    }
}
