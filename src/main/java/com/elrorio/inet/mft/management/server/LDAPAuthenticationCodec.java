package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

/**
 * Hides the password of a LDAPAuthenticationServiceDescriptor in the legacy domain file.
 */
class LDAPAuthenticationCodec implements DescriptorCodec {

    public ServiceDescriptor encrypt(ServiceDescriptor descriptor) {
        LDAPAuthenticationServiceDescriptor copy = new LDAPAuthenticationServiceDescriptor((LDAPAuthenticationServiceDescriptor) descriptor);
        if (copy.getPassword() != null) {
            copy.setPassword(DomainDescriptorStore.getCrypter().encrypt(copy.getPassword()));
        }
        return copy;
    }

    public ServiceDescriptor decrypt(ServiceDescriptor descriptor) {
        LDAPAuthenticationServiceDescriptor copy = new LDAPAuthenticationServiceDescriptor((LDAPAuthenticationServiceDescriptor) descriptor);
        if (copy.getPassword() != null) {
            copy.setPassword(DomainDescriptorStore.getCrypter().decrypt(copy.getPassword()));
        }
        return copy;
    }
}
