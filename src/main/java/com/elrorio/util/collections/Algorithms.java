package com.elrorio.util.collections;

import com.elrorio.util.Copyable;
import com.elrorio.util.functor.BinaryFunction;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/** Algorithms over arrays, collections and iterators. */
public final class Algorithms {

    private Algorithms() {
    }

    /** @return the first item the predicate selects, null where there is none */
    public static <T> T find(Iterator<? extends T> items, Predicate<? super T> predicate) {
        while (items.hasNext()) {
            T item = items.next();
            if (predicate.test(item)) return item;
        }
        return null;
    }

    public static <T> T find(Iterable<? extends T> items, Predicate<? super T> predicate) {
        return find(items.iterator(), predicate);
    }

    public static <T> T find(T[] items, Predicate<? super T> predicate) {
        return find(Arrays.asList(items).iterator(), predicate);
    }

    /** Runs the procedure on each item. @return the procedure */
    public static <T, P extends Procedure<? super T>> P forEach(Iterator<? extends T> items, P procedure) {
        while (items.hasNext()) procedure.execute(items.next());
        return procedure;
    }

    public static <T, P extends Procedure<? super T>> P forEach(Iterable<? extends T> items, P procedure) {
        return forEach(items.iterator(), procedure);
    }

    public static <T, P extends Procedure<? super T>> P forEach(T[] items, P procedure) {
        return forEach(Arrays.asList(items).iterator(), procedure);
    }

    /** @return a new list of the items the predicate selects */
    public static <T> List<T> copyIf(Iterator<? extends T> items, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<T>();
        while (items.hasNext()) {
            T item = items.next();
            if (predicate.test(item)) result.add(item);
        }
        return result;
    }

    public static <T> List<T> copyIf(Iterable<? extends T> items, Predicate<? super T> predicate) {
        return copyIf(items.iterator(), predicate);
    }

    public static <T> List<T> copyIf(T[] items, Predicate<? super T> predicate) {
        return copyIf(Arrays.asList(items).iterator(), predicate);
    }

    /** @return the last item (in the collection's order), null where it is empty */
    public static <T> T lastElement(Collection<? extends T> items) {
        T last = null;
        for (T item : items) last = item;
        return last;
    }

    /** @return a new list of the items */
    public static <T> List<T> copy(Iterator<? extends T> items) {
        List<T> result = new ArrayList<T>();
        while (items.hasNext()) result.add(items.next());
        return result;
    }

    public static <T> List<T> copy(Iterable<? extends T> items) {
        return copy(items.iterator());
    }

    /** @return a new list of copies of the items */
    public static <T extends Copyable> List<T> clone(T[] items) {
        List<T> result = new ArrayList<T>(items.length);
        for (T item : items) result.add((T) item.copy());
        return result;
    }

    /** @return the items in an array of the given component type */
    public static <T> T[] toArray(Collection<?> items, Class<T> type) {
        return items.toArray((T[]) Array.newInstance(type, items.size()));
    }

    /** @return the items of the first that match no item of the second */
    public static <T, U> List<T> difference(Iterator<? extends T> first, Collection<? extends U> second,
                                            BinaryFunction<? super T, ? super U, Boolean> matcher) {
        List<T> result = new ArrayList<T>();
        while (first.hasNext()) {
            T item = first.next();
            if (!matches(item, second, matcher)) result.add(item);
        }
        return result;
    }

    /** @return the items of the first that match an item of the second */
    public static <T, U> List<T> intersection(Iterator<? extends T> first, Collection<? extends U> second,
                                              BinaryFunction<? super T, ? super U, Boolean> matcher) {
        List<T> result = new ArrayList<T>();
        while (first.hasNext()) {
            T item = first.next();
            if (matches(item, second, matcher)) result.add(item);
        }
        return result;
    }

    private static <T, U> boolean matches(T item, Collection<? extends U> items,
                                          BinaryFunction<? super T, ? super U, Boolean> matcher) {
        for (U other : items) {
            if (matcher.evaluate(item, other).booleanValue()) return true;
        }
        return false;
    }
}
