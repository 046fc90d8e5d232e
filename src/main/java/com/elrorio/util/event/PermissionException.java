package com.elrorio.util.event;

/** Thrown where a {@link PermissionRequest} was denied by one of its handlers. */
public class PermissionException extends Exception {

    public PermissionException() {
        super();
    }

    public PermissionException(String message) {
        super(message);
    }

    public PermissionException(Throwable cause) {
        super(cause);
    }
}
