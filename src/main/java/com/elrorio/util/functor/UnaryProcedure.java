package com.elrorio.util.functor;

import com.elrorio.util.collections.Procedure;

/**
 * An action on one argument.
 *
 * @param <T> the argument type
 */
public abstract class UnaryProcedure<T> implements Procedure<T> {

    public abstract void evaluate(T argument);

    public void execute(T argument) {
        evaluate(argument);
    }
}
