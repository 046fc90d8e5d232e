package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

/**
 * Hides the password of a DBStoreServiceDescriptor in the legacy domain file.
 */
class DBStoreCodec implements DescriptorCodec {

    public ServiceDescriptor encrypt(ServiceDescriptor descriptor) {
        DBStoreServiceDescriptor copy = new DBStoreServiceDescriptor((DBStoreServiceDescriptor) descriptor);
        if (copy.getPassword() != null) {
            copy.setPassword(DomainDescriptorStore.getCrypter().encrypt(copy.getPassword()));
        }
        return copy;
    }

    public ServiceDescriptor decrypt(ServiceDescriptor descriptor) {
        DBStoreServiceDescriptor copy = new DBStoreServiceDescriptor((DBStoreServiceDescriptor) descriptor);
        if (copy.getPassword() != null) {
            copy.setPassword(DomainDescriptorStore.getCrypter().decrypt(copy.getPassword()));
        }
        return copy;
    }
}
