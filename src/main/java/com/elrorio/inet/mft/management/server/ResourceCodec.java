package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.resources.RemoteResourceDescriptor;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Hides the passwords of a domain's remote resources in the legacy domain file.
 */
class ResourceCodec implements DescriptorCodec {

    public ServiceDescriptor encrypt(ServiceDescriptor descriptor) {
        return convert((ResourceServiceDescriptor) descriptor, true);
    }

    public ServiceDescriptor decrypt(ServiceDescriptor descriptor) {
        return convert((ResourceServiceDescriptor) descriptor, false);
    }

    private static ServiceDescriptor convert(ResourceServiceDescriptor descriptor, boolean encrypt) {
        ResourceDescriptor[] resources = descriptor.getDescriptors().clone();
        for (int i = 0; i < resources.length; i++) {
            if (resources[i] instanceof RemoteResourceDescriptor) {
                RemoteResourceDescriptor copy = ((RemoteResourceDescriptor) resources[i]).copy();
                if (copy.getPassword() != null) {
                    copy.setPassword(encrypt ? DomainDescriptorStore.getCrypter().encrypt(copy.getPassword())
                            : DomainDescriptorStore.getCrypter().decrypt(copy.getPassword()));
                }
                resources[i] = copy;
            }
        }
        return new ResourceServiceDescriptor(resources);
    }
}
