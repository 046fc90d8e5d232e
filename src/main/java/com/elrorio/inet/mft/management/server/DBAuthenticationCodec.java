package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

/**
 * Hides the password of a DBAuthenticationServiceDescriptor in the legacy domain file.
 */
class DBAuthenticationCodec implements DescriptorCodec {

    public ServiceDescriptor encrypt(ServiceDescriptor descriptor) {
        DBAuthenticationServiceDescriptor copy = new DBAuthenticationServiceDescriptor((DBAuthenticationServiceDescriptor) descriptor);
        if (copy.getPassword() != null) {
            copy.setPassword(DomainDescriptorStore.getCrypter().encrypt(copy.getPassword()));
        }
        return copy;
    }

    public ServiceDescriptor decrypt(ServiceDescriptor descriptor) {
        DBAuthenticationServiceDescriptor copy = new DBAuthenticationServiceDescriptor((DBAuthenticationServiceDescriptor) descriptor);
        if (copy.getPassword() != null) {
            copy.setPassword(DomainDescriptorStore.getCrypter().decrypt(copy.getPassword()));
        }
        return copy;
    }
}
