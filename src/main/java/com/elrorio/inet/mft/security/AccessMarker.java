package com.elrorio.inet.mft.security;

/**
 * Marks the package constructors that the expiring entries of the security services call;
 * it has no instances (the callers pass null).
 */
final class AccessMarker {

    private AccessMarker() {
    }
}
