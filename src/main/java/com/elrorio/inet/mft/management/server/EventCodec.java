package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

/**
 * Stores the triggers of a domain in the legacy domain file: their actions keep their own
 * settings, so the descriptor is copied as it is.
 */
class EventCodec implements DescriptorCodec {

    public ServiceDescriptor encrypt(ServiceDescriptor descriptor) {
        return new EventServiceDescriptor((EventServiceDescriptor) descriptor);
    }

    public ServiceDescriptor decrypt(ServiceDescriptor descriptor) {
        return new EventServiceDescriptor((EventServiceDescriptor) descriptor);
    }
}
