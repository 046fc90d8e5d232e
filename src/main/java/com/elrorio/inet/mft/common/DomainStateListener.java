package com.elrorio.inet.mft.common;

/**
 * A service factory that runs services in the domains: it tells which it runs.
 */
public interface DomainStateListener extends ServicesQuery.Handler {
}
