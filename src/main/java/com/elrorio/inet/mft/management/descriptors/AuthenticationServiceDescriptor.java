package com.elrorio.inet.mft.management.descriptors;

/**
 * The descriptor of a domain's authentication service.
 */
public interface AuthenticationServiceDescriptor extends ServiceDescriptor {
}
