package com.elrorio.util;

/** Thrown where the user cancels an operation. */
public class CancellationException extends Exception {

    public CancellationException() {
        super();
    }
}
