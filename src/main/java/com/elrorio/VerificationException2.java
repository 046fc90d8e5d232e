package com.elrorio;

import java.io.IOException;

/**
 * Thrown when a signed file's signature does not match its contents.
 */
public class VerificationException2 extends IOException {

    public VerificationException2(String message) {
        super(message);
    }
}
