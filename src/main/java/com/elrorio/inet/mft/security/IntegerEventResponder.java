package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.Domain;

/**
 * The most uploads a session of a domain may run at once: a value service of its own class,
 * so that its factory tells it from the session download limit.
 */
public class IntegerEventResponder extends IntValueHandler {

    public IntegerEventResponder(Domain domain, int value) {
        super(domain, value);
    }
}
