package com.elrorio.inet.ftp4;

import com.elrorio.util.functor.BinaryFunction;

/**
 * Matches a cipher suite a socket supports with one of the configured suites, ignoring case.
 */
class CipherSuiteMatcher extends BinaryFunction<String, String, Boolean> {

    private final SecureSessionHandler handler;

    CipherSuiteMatcher(SecureSessionHandler handler) {
        this.handler = handler;
    }

    public Boolean evaluate(String supported, String configured) {
        return Boolean.valueOf(supported.equalsIgnoreCase(configured));
    }
}
