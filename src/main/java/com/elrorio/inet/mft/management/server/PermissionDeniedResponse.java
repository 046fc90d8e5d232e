package com.elrorio.inet.mft.management.server;

/**
 * The answer of a service factory whose service the licence or the domain's restrictions
 * forbid.
 */
public class PermissionDeniedResponse extends ErrorResponse {

    public PermissionDeniedResponse() {
        super((String) null);
    }
}
