package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.common.AbstractService2;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.Resource;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.ResourcePool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The remote resources of a domain (FTP, SFTP and WebDAV servers mapped into its users' virtual
 * file systems), with the pool of the sessions open on them.
 */
public class ResourceService extends AbstractService2 implements AddResourceRequest.Handler,
        DeleteResourceRequest.Handler, FindResourceRequest.Handler, GetResourcesRequest.Handler,
        GetResourcePoolRequest.Handler {

    /** Gives the resources to a resource service. */
    public interface Importer {
        ResourceDescriptor[] getDescriptors();
    }

    /** Takes the resources of a resource service. */
    public interface Exporter {
        void setDescriptors(ResourceDescriptor[] descriptors);
    }

    private final Map<String, ResourceDescriptor> descriptors = new LinkedHashMap<String, ResourceDescriptor>();
    private final Pool pool = new Pool();

    public ResourceService(EventContext domain, Importer importer) {
        super(domain);
        Assert.notNull(importer);
        for (ResourceDescriptor descriptor : importer.getDescriptors()) {
            descriptors.put(descriptor.getName(), descriptor);
        }
        bindEvents();
    }

    public synchronized void export(Exporter exporter) {
        exporter.setDescriptors(descriptors.values().toArray(new ResourceDescriptor[descriptors.size()]));
    }

    public void handle(AddResourceRequest request) {
        ResourceDescriptor descriptor = request.getDescriptor();
        synchronized (this) {
            descriptors.put(descriptor.getName(), descriptor);
        }
        pool.drop(descriptor.getName());
        request.setHandled();
        reverseProxyEvent(descriptor, true);
    }

    public void handle(DeleteResourceRequest request) {
        ResourceDescriptor descriptor;
        synchronized (this) {
            descriptor = descriptors.remove(request.getResourceName());
        }
        pool.drop(request.getResourceName());
        request.setHandled();
        if (descriptor != null) {
            reverseProxyEvent(descriptor, false);
        }
    }

    public synchronized void handle(FindResourceRequest request) {
        ResourceDescriptor descriptor = descriptors.get(request.getName());
        if (descriptor != null) {
            request.setResourceDescriptor(descriptor);
        }
    }

    public synchronized void handle(GetResourcesRequest request) {
        request.setDescriptors(descriptors.values().toArray(new ResourceDescriptor[descriptors.size()]));
    }

    public void handle(GetResourcePoolRequest request) {
        request.setPool(pool);
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        domain.bind(AddResourceRequest.class, this);
        domain.bind(DeleteResourceRequest.class, this);
        domain.bind(FindResourceRequest.class, this);
        domain.bind(GetResourcesRequest.class, this);
        domain.bind(GetResourcePoolRequest.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        domain.unbind(AddResourceRequest.class, this);
        domain.unbind(DeleteResourceRequest.class, this);
        domain.unbind(FindResourceRequest.class, this);
        domain.unbind(GetResourcesRequest.class, this);
        domain.unbind(GetResourcePoolRequest.class, this);
        super.unbindEvents();
    }

    @Override
    protected void actualDispose() {
        super.actualDispose();
        pool.dropAll();
    }

    private void reverseProxyEvent(ResourceDescriptor descriptor, boolean updated) {
        if (!(descriptor instanceof RemoteResourceDescriptor)) {
            return;
        }
        RemoteResourceDescriptor remote = (RemoteResourceDescriptor) descriptor;
        String name = remote.getName();
        if (remote instanceof FtpResourceDescriptor) {
            if (updated) {
                new FtpReverseProxyUpdatedEvent(domain, name, remote.getHost(), remote.getPort()).fire();
            } else {
                new FtpReverseProxyDeletedEvent(domain, name, remote.getHost(), remote.getPort()).fire();
            }
        } else if (remote instanceof SftpResourceDescriptor) {
            if (updated) {
                new SftpReverseProxyUpdatedEvent(domain, name, remote.getHost(), remote.getPort()).fire();
            } else {
                new SftpReverseProxyDeletedEvent(domain, name, remote.getHost(), remote.getPort()).fire();
            }
        } else if (remote instanceof WebDavResourceDescriptor) {
            if (updated) {
                new WebDavReverseProxyUpdatedEvent(domain, name, remote.getHost(), remote.getPort()).fire();
            } else {
                new WebDavReverseProxyDeletedEvent(domain, name, remote.getHost(), remote.getPort()).fire();
            }
        }
    }

    /**
     * Keeps the sessions given back open for reuse until they expire; a session is opened by
     * the resource factories (see {@link CreateResourceRequest}).
     */
    private final class Pool implements ResourcePool {

        private final List<Resource> idle = new ArrayList<Resource>();

        public Resource acquire(ResourceDescriptor descriptor) throws Exception {
            synchronized (this) {
                for (Iterator<Resource> i = idle.iterator(); i.hasNext(); ) {
                    Resource resource = i.next();
                    if (resource.isClosed() || resource.isExpired()) {
                        i.remove();
                        resource.close();
                    } else if (resource.getDescriptor().equals(descriptor)) {
                        i.remove();
                        return resource;
                    }
                }
            }
            return new CreateResourceRequest(domain, descriptor).fire().getResource();
        }

        public synchronized void release(Resource resource) {
            if (resource.isClosed() || resource.isExpired()) {
                resource.close();
            } else {
                idle.add(resource);
            }
        }

        synchronized void drop(String name) {
            for (Iterator<Resource> i = idle.iterator(); i.hasNext(); ) {
                Resource resource = i.next();
                if (resource.getDescriptor().getName().equals(name)) {
                    i.remove();
                    resource.close();
                }
            }
        }

        synchronized void dropAll() {
            for (Resource resource : idle) {
                resource.close();
            }
            idle.clear();
        }
    }
}
