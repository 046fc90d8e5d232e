package com.elrorio.util.functor.adapters;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryPredicate;

/** Holds for instances of a given class. */
public class Instance<T> extends UnaryPredicate<T> {

    private final Class type;

    public Instance(Class type) {
        Assert.notNull(type);
        this.type = type;
    }

    @Override
    public boolean evaluate(T argument) {
        return type.isInstance(argument);
    }
}
