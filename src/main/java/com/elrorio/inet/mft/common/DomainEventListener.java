package com.elrorio.inet.mft.common;

/**
 * A service that releases what it holds for a domain when the domain is destroyed.
 */
public interface DomainEventListener extends DomainDestroyedEvent.Handler {
}
