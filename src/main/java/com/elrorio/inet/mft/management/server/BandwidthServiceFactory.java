package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.MaxFileUploadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.LongValueUpdater;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

/**
 * The factory of the limits on the size of the files uploaded to a domain.
 */
public class BandwidthServiceFactory extends AbstractServiceHandler implements ServiceEventHandler {

    public BandwidthServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        logInfo(getClass().getSimpleName());
        bindEvents();
    }

    public synchronized void handle(CreateServiceRequest request) {
        if (!supports(request.getDescriptor())) {
            return;
        }
        try {
            checkPermission(request, LongValueUpdater.class);
            MaxFileUploadSizeServiceDescriptor descriptor = (MaxFileUploadSizeServiceDescriptor) request.getDescriptor();
            request.setService(new LongValueUpdater(request.getDomain(), descriptor.getValue()));
        } catch (PermissionException e) {
            request.setError(new PermissionDeniedResponse());
        } catch (Throwable e) {
            logger.log(Level.WARNING, e.toString(), e);
            request.setError(new ErrorResponse(e));
        }
    }

    public synchronized void handle(DescriptorRequest request) {
        if (!LongValueUpdater.class.equals(request.getService().getClass())) {
            return;
        }
        LongValueUpdater service = (LongValueUpdater) request.getService();
        request.setDescriptor(new MaxFileUploadSizeServiceDescriptor(service.getValue()));
    }

    public synchronized void handle(AccessEvent event) {
        denyIfMismatched(event, MaxFileUploadSizeServiceDescriptor.class, LongValueUpdater.class);
    }

    public synchronized void handle(ServiceBindEvent event) {
        event.addServiceType(LongValueUpdater.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(ServiceBindEvent.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        return MaxFileUploadSizeServiceDescriptor.class.equals(descriptor.getClass());
    }
}
