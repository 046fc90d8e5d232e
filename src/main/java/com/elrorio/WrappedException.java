package com.elrorio;

import java.io.IOException;

/**
 * Carries a runtime failure met while reading a file out as an I/O failure.
 */
public class WrappedException extends IOException {

    public WrappedException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
