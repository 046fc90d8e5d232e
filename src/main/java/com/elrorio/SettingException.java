package com.elrorio;

/**
 * Thrown when a transfer setting is given a value it does not take.
 */
public class SettingException extends IllegalArgumentException {

    private final transient Object source;

    public SettingException(Object source, String message) {
        super(message);
        this.source = source;
    }

    public Object getSource() {
        return source;
    }
}
