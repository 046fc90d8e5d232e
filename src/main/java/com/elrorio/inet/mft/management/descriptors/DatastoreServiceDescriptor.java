package com.elrorio.inet.mft.management.descriptors;

/**
 * The descriptor of a domain's datastore service.
 */
public interface DatastoreServiceDescriptor extends ServiceDescriptor {
}
