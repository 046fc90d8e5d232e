package com.elrorio.config;

/**
 * Thrown when a script cannot be read or one of its statements fails.
 */
public class ConfigException extends Exception {

    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
