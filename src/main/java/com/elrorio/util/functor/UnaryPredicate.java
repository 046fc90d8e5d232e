package com.elrorio.util.functor;

import com.elrorio.util.collections.Predicate;

/**
 * A condition on one argument.
 *
 * @param <T> the argument type
 */
public abstract class UnaryPredicate<T> implements Predicate<T> {

    public abstract boolean evaluate(T argument);

    public boolean test(T argument) {
        return evaluate(argument);
    }

    /** @return the condition that holds where this one and the other hold */
    public UnaryPredicate<T> and(UnaryPredicate<? super T> other) {
        return new And<T>(this, other);
    }

    /** @return the condition that holds where this one or the other holds */
    public UnaryPredicate<T> or(final UnaryPredicate<? super T> other) {
        final UnaryPredicate<T> first = this;
        return new UnaryPredicate<T>() {
            @Override
            public boolean evaluate(T argument) {
                return first.evaluate(argument) || other.evaluate(argument);
            }
        };
    }

    /** @return the condition that holds where the given one does not */
    public static <T> UnaryPredicate<T> not(final UnaryPredicate<T> predicate) {
        return new UnaryPredicate<T>() {
            @Override
            public boolean evaluate(T argument) {
                return !predicate.evaluate(argument);
            }
        };
    }

    /** Holds for every argument. */
    public static class True<T> extends UnaryPredicate<T> {

        @Override
        public boolean evaluate(T argument) {
            return true;
        }
    }

    /** Holds where both conditions hold. */
    public static class And<T> extends UnaryPredicate<T> {

        private final UnaryPredicate<? super T> first;
        private final UnaryPredicate<? super T> second;

        public And(UnaryPredicate<? super T> first, UnaryPredicate<? super T> second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public boolean evaluate(T argument) {
            return first.evaluate(argument) && second.evaluate(argument);
        }
    }
}
