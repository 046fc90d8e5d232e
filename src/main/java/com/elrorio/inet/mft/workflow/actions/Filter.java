package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.collections.Predicate;

/**
 * Selects the objects it accepts.
 */
abstract class Filter implements Predicate<Object> {

    public abstract boolean accept(Object object);

    public boolean test(Object item) {
        return accept(item);
    }
}
