package com.elrorio.util.functor.adapters;

import com.elrorio.util.functor.UnaryPredicate;

/** Holds for objects equal to a given one. */
public class Equals<T> extends UnaryPredicate<T> {

    private final Object value;

    public Equals(Object value) {
        this.value = value;
    }

    @Override
    public boolean evaluate(T argument) {
        return value == null ? argument == null : value.equals(argument);
    }
}
