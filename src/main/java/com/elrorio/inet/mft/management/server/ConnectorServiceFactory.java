package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.UploadQuotaRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

/**
 * The factory of the upload quotas of the domains (bytes per period).
 */
public class ConnectorServiceFactory extends AbstractServiceHandler implements ServiceEventHandler {

    public ConnectorServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        logInfo(getClass().getSimpleName());
        bindEvents();
    }

    public synchronized void handle(CreateServiceRequest request) {
        if (!supports(request.getDescriptor())) {
            return;
        }
        try {
            checkPermission(request, UploadQuotaRule.class);
            MaxUploadsServiceDescriptor descriptor = (MaxUploadsServiceDescriptor) request.getDescriptor();
            request.setService(new UploadQuotaRule(request.getDomain(), descriptor.getValue(), descriptor.getResetPeriod(),
                    descriptor.getTransferredBytes(), descriptor.getNextResetTime()));
        } catch (PermissionException e) {
            request.setError(new PermissionDeniedResponse());
        } catch (Throwable e) {
            logger.log(Level.WARNING, e.toString(), e);
            request.setError(new ErrorResponse(e));
        }
    }

    public synchronized void handle(DescriptorRequest request) {
        if (!UploadQuotaRule.class.equals(request.getService().getClass())) {
            return;
        }
        UploadQuotaRule service = (UploadQuotaRule) request.getService();
        MaxUploadsServiceDescriptor descriptor = new MaxUploadsServiceDescriptor();
        descriptor.setValue(service.getValue());
        descriptor.setResetPeriod(service.getResetPeriod());
        descriptor.setTransferredBytes(service.getTransferredBytes());
        descriptor.setNextResetTime(service.getNextResetTime());
        request.setDescriptor(descriptor);
    }

    public synchronized void handle(AccessEvent event) {
        denyIfMismatched(event, MaxUploadsServiceDescriptor.class, UploadQuotaRule.class);
    }

    public synchronized void handle(ServiceBindEvent event) {
        event.addServiceType(UploadQuotaRule.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(ServiceBindEvent.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        return MaxUploadsServiceDescriptor.class.equals(descriptor.getClass());
    }
}
