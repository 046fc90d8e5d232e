package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

/**
 * Hides the password of a DBLogServiceDescriptor in the legacy domain file.
 */
class DBLogCodec implements DescriptorCodec {

    public ServiceDescriptor encrypt(ServiceDescriptor descriptor) {
        DBLogServiceDescriptor copy = new DBLogServiceDescriptor((DBLogServiceDescriptor) descriptor);
        if (copy.getPassword() != null) {
            copy.setPassword(DomainDescriptorStore.getCrypter().encrypt(copy.getPassword()));
        }
        return copy;
    }

    public ServiceDescriptor decrypt(ServiceDescriptor descriptor) {
        DBLogServiceDescriptor copy = new DBLogServiceDescriptor((DBLogServiceDescriptor) descriptor);
        if (copy.getPassword() != null) {
            copy.setPassword(DomainDescriptorStore.getCrypter().decrypt(copy.getPassword()));
        }
        return copy;
    }
}
