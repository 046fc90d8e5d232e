package com.elrorio.util.collections;

import com.elrorio.util.functor.UnaryFunction;

import java.util.Arrays;
import java.util.Iterator;

/** Iterates over the results of a function applied to the items of another iterator. */
public class TransformIterator<A, R> implements Iterator<R> {

    private final Iterator<? extends A> base;
    private final UnaryFunction<? super A, ? extends R> function;

    public TransformIterator(Iterator<? extends A> base, UnaryFunction<? super A, ? extends R> function) {
        this.base = base;
        this.function = function;
    }

    public static <A, R> Iterator<R> adapt(Iterator<? extends A> base, UnaryFunction<? super A, ? extends R> function) {
        return new TransformIterator<A, R>(base, function);
    }

    public static <A, R> Iterator<R> iterator(Iterable<? extends A> items, UnaryFunction<? super A, ? extends R> function) {
        return adapt(items.iterator(), function);
    }

    public static <A, R> Iterator<R> iterator(A[] items, UnaryFunction<? super A, ? extends R> function) {
        return adapt(Arrays.asList(items).iterator(), function);
    }

    public boolean hasNext() {
        return base.hasNext();
    }

    public R next() {
        return function.evaluate(base.next());
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }
}
