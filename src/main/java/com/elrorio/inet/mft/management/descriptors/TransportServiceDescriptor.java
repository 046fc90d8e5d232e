package com.elrorio.inet.mft.management.descriptors;

/**
 * The descriptor of a domain's transport service.
 */
public interface TransportServiceDescriptor extends ServiceDescriptor {
}
