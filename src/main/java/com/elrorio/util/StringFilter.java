package com.elrorio.util;

/**
 * A filter of strings in a chain: {@link #apply(String)} filters the text with this filter,
 * then hands the result to the next filter of the chain.
 */
public abstract class StringFilter {

    private final StringFilter next;

    /** @param next the next filter of the chain, or null */
    protected StringFilter(StringFilter next) {
        this.next = next;
    }

    public String apply(String text) throws ProcessException {
        String result = doApply(text);
        return next != null ? next.apply(result) : result;
    }

    /** Disposes this filter and the rest of the chain. */
    public void dispose() {
        try {
            doDispose();
        } finally {
            if (next != null) next.dispose();
        }
    }

    protected abstract String doApply(String text) throws ProcessException;

    protected void doDispose() {
    }

    /** An error a filter met. */
    public static class ProcessException extends Exception {

        public ProcessException(StringFilter filter, Throwable cause) {
            super(String.valueOf(filter), cause);
        }
    }
}
