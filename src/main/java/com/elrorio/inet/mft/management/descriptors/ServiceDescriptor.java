package com.elrorio.inet.mft.management.descriptors;

/**
 * The settings of one service of a domain, kept in the domain's store and sent to the
 * management client; each kind of service has its own descriptor class.
 */
public interface ServiceDescriptor {
}
