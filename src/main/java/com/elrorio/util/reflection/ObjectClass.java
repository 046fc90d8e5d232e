package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryFunction;

/** The class of an object (null for null). */
public class ObjectClass extends UnaryFunction<Object, Class> {

    @Override
    public Class evaluate(Object object) {
        return object != null ? object.getClass() : null;
    }
}
