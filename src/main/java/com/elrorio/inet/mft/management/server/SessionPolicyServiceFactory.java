package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.MaxConcurrentConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.GlobalConnectionLimit;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

/**
 * The factory of the limits on the connections a domain accepts at once.
 */
public class SessionPolicyServiceFactory extends AbstractServiceHandler implements ServiceEventHandler {

    public SessionPolicyServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        logInfo(getClass().getSimpleName());
        bindEvents();
    }

    public synchronized void handle(CreateServiceRequest request) {
        if (!supports(request.getDescriptor())) {
            return;
        }
        try {
            checkPermission(request, GlobalConnectionLimit.class);
            MaxConcurrentConnectionsServiceDescriptor descriptor = (MaxConcurrentConnectionsServiceDescriptor) request.getDescriptor();
            request.setService(new GlobalConnectionLimit(request.getDomain(), descriptor.getValue()));
        } catch (PermissionException e) {
            request.setError(new PermissionDeniedResponse());
        } catch (Throwable e) {
            logger.log(Level.WARNING, e.toString(), e);
            request.setError(new ErrorResponse(e));
        }
    }

    public synchronized void handle(DescriptorRequest request) {
        if (!GlobalConnectionLimit.class.equals(request.getService().getClass())) {
            return;
        }
        GlobalConnectionLimit service = (GlobalConnectionLimit) request.getService();
        request.setDescriptor(new MaxConcurrentConnectionsServiceDescriptor(service.getValue()));
    }

    public synchronized void handle(AccessEvent event) {
        denyIfMismatched(event, MaxConcurrentConnectionsServiceDescriptor.class, GlobalConnectionLimit.class);
    }

    public synchronized void handle(ServiceBindEvent event) {
        event.addServiceType(GlobalConnectionLimit.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(ServiceBindEvent.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        return MaxConcurrentConnectionsServiceDescriptor.class.equals(descriptor.getClass());
    }
}
