package com.elrorio.inet.http;

/**
 * A request parameter: a name and a value, sent in the query string or a form body.
 */
public class HttpParameter {

    private final String name;

    private final String value;

    public HttpParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * @return true where name and value are to be sent as they are, without URL-encoding;
     *         parameters made from a name and a value are encoded
     */
    public boolean isNamed() {
        return false;
    }
}
