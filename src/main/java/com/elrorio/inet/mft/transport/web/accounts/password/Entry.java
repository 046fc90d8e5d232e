package com.elrorio.inet.mft.transport.web.accounts.password;

/**
 * The resource key of a message and its arguments.
 */
public class Entry {
    private final String key;
    private final Object[] args;

    public Entry(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }
}
