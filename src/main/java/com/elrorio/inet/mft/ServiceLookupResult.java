package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

/**
 * A panel of a sign-in service offered to the management client (see {@link CollectedRequest}).
 */
public interface ServiceLookupResult {

    String getName();

    /** Shows the descriptor when it is one of this panel's service; answers whether it is. */
    boolean init(ServiceDescriptor descriptor);

    /** Saves the panel's service in the domain; answers the descriptor now in force. */
    ServiceDescriptor submit(EventContext context, String domainName, ServiceDescriptor descriptor) throws ServiceException;
}
