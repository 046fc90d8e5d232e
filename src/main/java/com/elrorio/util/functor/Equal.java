package com.elrorio.util.functor;

/** Whether two objects are equal (both null counts as equal). */
public class Equal<T> extends BinaryFunction<T, T, Boolean> {

    @Override
    public Boolean evaluate(T first, T second) {
        return Boolean.valueOf(first == null ? second == null : first.equals(second));
    }
}
