package com.elrorio.inet;

public class ResourceDeniedException extends Exception {
    public ResourceDeniedException() {
    }

    public ResourceDeniedException(String message) {
        super(message);
    }

    public ResourceDeniedException(Throwable cause) {
        super(cause);
    }

    public ResourceDeniedException(String message, Throwable cause) {
        super(message, cause);
    }
    private boolean blocked;
    private boolean limited;
    private boolean restricted;
    private boolean details;
    private String name;

    public String getName() {
        return name;
    }

    public boolean hasDetails() {
        return details;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public boolean isLimited() {
        return limited;
    }

    public boolean isBlocked() {
        return blocked;
    }
}
