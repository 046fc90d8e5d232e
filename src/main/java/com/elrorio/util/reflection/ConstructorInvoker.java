package com.elrorio.util.reflection;

import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;

import java.lang.reflect.Constructor;
import java.util.List;

/** Creates objects through the constructor that takes the given arguments. */
public final class ConstructorInvoker {

    private ConstructorInvoker() {
    }

    public static <T> T invoke(Class<T> clazz, Object... args) throws ReflectionException {
        try {
            List<Class> classTypes = Algorithms.copy(TransformIterator.iterator(args, new ObjectClass()));
            Constructor constructor = ConstructorFinder.find(clazz, new ConstructorParametersEqual(false, classTypes));
            if (constructor == null) throw new NoSuchMethodException(clazz.getName());
            constructor.setAccessible(true);
            return (T) constructor.newInstance(args);
        } catch (Exception e) {
            throw new ReflectionException(e);
        }
    }
}
