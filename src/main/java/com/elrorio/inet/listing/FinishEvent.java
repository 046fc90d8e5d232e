package com.elrorio.inet.listing;

/**
 * A transfer between two FTP connections finished.
 */
public class FinishEvent extends java.util.EventObject {

    private final Object target;

    private final String fileName;

    public FinishEvent(Object source, Object target, String fileName) {
        super(source);
        this.target = target;
        this.fileName = fileName;
    }

    public Object getTarget() {
        return target;
    }

    public String getFileName() {
        return fileName;
    }
}
