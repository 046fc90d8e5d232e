package com.elrorio.inet;

public class LicenseLimitException extends Exception {

    public LicenseLimitException() {
    }

    public LicenseLimitException(String message) {
        super(message);
    }

    public LicenseLimitException(Throwable cause) {
        super(cause);
    }

    public LicenseLimitException(String message, Throwable cause) {
        super(message, cause);
    }
}
