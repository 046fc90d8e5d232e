package com.elrorio.util.functor;

/** Holds for null. */
public class IsNull<T> extends UnaryPredicate<T> {

    @Override
    public boolean evaluate(T argument) {
        return argument == null;
    }
}
