package com.elrorio.inet;

/**
 * A failure of a file protocol request that trying again won't mend (the client doesn't retry it).
 */
public class NonRetryableFailure extends Exception {
    public NonRetryableFailure(String message) {
        super(message);
    }
}
