package com.elrorio.inet.listing;

/**
 * A transfer between two FTP connections failed.
 */
public class ErrorEvent2 extends java.util.EventObject {

    private final Object target;

    private final String fileName;

    private final Exception error;

    public ErrorEvent2(Object source, Object target, String fileName, Exception error) {
        super(source);
        this.target = target;
        this.fileName = fileName;
        this.error = error;
    }

    public Object getTarget() {
        return target;
    }

    public String getFileName() {
        return fileName;
    }

    public Exception getError() {
        return error;
    }
}
