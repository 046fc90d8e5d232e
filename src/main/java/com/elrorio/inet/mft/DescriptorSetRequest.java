package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Request;

/**
 * Sets the descriptor of a service of a domain (the management client sends it to the server,
 * where the service's factory restarts the service with it).
 *
 * @param <D> the descriptor
 * @param <H> the handler of the request
 */
public abstract class DescriptorSetRequest<D extends ServiceDescriptor, H extends Request.RequestHandler> implements Request<H> {

    private final String domainName;
    private final D descriptor;

    protected DescriptorSetRequest(String domainName, D descriptor) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getDomainName() {
        return domainName;
    }

    public D getDescriptor() {
        return descriptor;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '{' + domainName + ", " + descriptor + '}';
    }
}
