package com.elrorio.util.functor;

/**
 * A function of two arguments.
 *
 * @param <A> the first argument's type
 * @param <B> the second argument's type
 * @param <R> the result type
 */
public abstract class BinaryFunction<A, B, R> {

    public abstract R evaluate(A first, B second);
}
