package com.elrorio.inet;

public class PasswordPolicyException extends Exception {

    public PasswordPolicyException() {
    }

    public PasswordPolicyException(String message) {
        super(message);
    }

    public PasswordPolicyException(Throwable cause) {
        super(cause);
    }

    public PasswordPolicyException(String message, Throwable cause) {
        super(message, cause);
    }
}
