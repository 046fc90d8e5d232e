package com.elrorio.util;

/** An exception that wraps another one. */
public interface ExceptionWrapper {

    Exception getException();
}
