package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.Service;

/**
 * Creates the service a descriptor describes, for a domain, with the domain's configuration.
 */
public interface ServiceFactory {

    Service create(EventContext context, ServiceDescriptor descriptor, Configuration configuration)
            throws CreationException;

    /**
     * Thrown when a service can't be created.
     */
    class CreationException extends Exception {
        public CreationException(Throwable cause) {
            super(cause);
        }
    }
}
