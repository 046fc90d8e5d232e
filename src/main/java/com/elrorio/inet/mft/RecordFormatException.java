package com.elrorio.inet.mft;

/**
 * Thrown where a log file holds something that is not a record of its format.
 */
public class RecordFormatException extends java.io.IOException {

    public RecordFormatException(String message) {
        super(message);
    }

    public RecordFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
