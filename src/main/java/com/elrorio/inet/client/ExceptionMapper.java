package com.elrorio.inet.client;

/**
 * Turns the failure status of a request about a file into an exception that names the file.
 */
final class ExceptionMapper {

    private ExceptionMapper() {
    }

    static ProtocolException map(StatusException e, String name) {
        StringPair specific = new StringPair(name, e.getMessage());
        specific.initCause(e);
        return specific;
    }
}
