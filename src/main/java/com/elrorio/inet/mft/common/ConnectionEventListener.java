package com.elrorio.inet.mft.common;

/**
 * A domain service that follows its domain's state: it serves while the domain runs.
 */
public interface ConnectionEventListener extends DomainStartedEvent.Handler, DomainStoppedEvent.Handler {
}
