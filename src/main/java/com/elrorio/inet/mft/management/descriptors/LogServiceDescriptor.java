package com.elrorio.inet.mft.management.descriptors;

/**
 * The descriptor of a domain's log service.
 */
public interface LogServiceDescriptor extends ServiceDescriptor {
}
