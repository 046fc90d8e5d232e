package com.elrorio.inet.mft.management.descriptors;

/**
 * The default settings of one kind of service (a transport, the log...), offered to the
 * management client when it creates a domain's services.
 */
public interface Configuration {
}
