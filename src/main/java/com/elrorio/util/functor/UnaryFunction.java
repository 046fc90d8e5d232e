package com.elrorio.util.functor;

/**
 * A function of one argument.
 *
 * @param <A> the argument type
 * @param <R> the result type
 */
public abstract class UnaryFunction<A, R> {

    public abstract R evaluate(A argument);

    /** @return the function that applies this one, then the given one to its result */
    public <T> UnaryFunction<A, T> then(final UnaryFunction<? super R, ? extends T> next) {
        final UnaryFunction<A, R> first = this;
        return new UnaryFunction<A, T>() {
            @Override
            public T evaluate(A argument) {
                return next.evaluate(first.evaluate(argument));
            }
        };
    }
}
