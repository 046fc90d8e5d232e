package com.elrorio.inet.pop3;

import com.elrorio.util.ExceptionWrapper;

/**
 * PopException is thrown whenever an IOException is generated,
 * or something goes wrong that would otherwise cause an incorrect
 * operation.
 *
 */
public class PopException
    extends Exception
    implements ExceptionWrapper {
    private Exception cause;
    public static boolean debugEnabled = false;

    /**
     * Create an exception with the specified message
     *
     * @param string the message
     */
    public PopException(String string) {
        super(string);
    }

    /**
     * Create an exception with a message and a cause.
     *
     * @param string the message
     * @param e      the root cause of this exception
     */
    public PopException(String string, Exception e) {
        this(string);
        cause = e;
    }

    /**
     * Returns the root cause of this exception.
     *
     * @return e the root cause of this exception.
     */
    public Exception getException() {
        return cause;
    }
}
