package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

/** A service of a domain as the services table shows it. */
public interface ServiceEndpoint {

    String getName();

    String getHost();

    String getPort();

    String getDetails();

    ServiceDescriptor getServiceDescriptor();

    /** @return whether the service uses the key of this alias */
    boolean matchesHost(String alias);

    boolean matchesBinding(String host, int port);
}
