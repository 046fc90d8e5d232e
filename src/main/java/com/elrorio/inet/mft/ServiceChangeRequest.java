package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;

/**
 * Sets the upload limits (the file name patterns refused) of a domain.
 */
public class ServiceChangeRequest extends DescriptorSetRequest<UploadLimitServiceDescriptor, ServiceEventHandler> {

    public ServiceChangeRequest(String domainName, UploadLimitServiceDescriptor descriptor) {
        super(domainName, descriptor);
    }

    public boolean accept(ServiceEventHandler handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return true;
    }
}
