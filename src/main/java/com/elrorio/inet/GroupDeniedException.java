package com.elrorio.inet;

public class GroupDeniedException extends Exception {

    public GroupDeniedException() {
    }

    public GroupDeniedException(String message) {
        super(message);
    }

    public GroupDeniedException(Throwable cause) {
        super(cause);
    }

    public GroupDeniedException(String message, Throwable cause) {
        super(message, cause);
    }
}
