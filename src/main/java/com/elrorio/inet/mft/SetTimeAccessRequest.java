package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;

/**
 * Sets the time access rules of a domain.
 */
public class SetTimeAccessRequest extends DescriptorSetRequest<TimeAccessServiceDescriptor, TransferQueue> {

    public SetTimeAccessRequest(String domainName, TimeAccessServiceDescriptor descriptor) {
        super(domainName, descriptor);
    }

    public boolean accept(TransferQueue handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return true;
    }
}
