package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

/**
 * Hides the passwords of a kind of service descriptor in the legacy domain file, and restores
 * them.
 */
interface DescriptorCodec {

    ServiceDescriptor encrypt(ServiceDescriptor descriptor);

    ServiceDescriptor decrypt(ServiceDescriptor descriptor);
}
