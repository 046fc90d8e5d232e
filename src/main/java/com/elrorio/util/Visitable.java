package com.elrorio.util;

/**
 * An object that accepts visitors of a type of its own.
 *
 * @param <V> the visitor type
 */
public interface Visitable<V extends Visitable.VisitorBase> {

    Object accept(V visitor) throws VisitorException;

    /** The base of the visitors. */
    interface VisitorBase {
    }

    /** An error a visitor met. */
    class VisitorException extends Exception {

        public VisitorException(String message) {
            super(message);
        }

        public VisitorException(Throwable cause) {
            super(cause);
        }
    }
}
