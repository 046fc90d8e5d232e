package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.TransferQuotaHandler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

/**
 * The factory of the transfer quotas of the domains (bytes up and down per period).
 */
public class UsageServiceFactory extends AbstractServiceHandler implements ServiceEventHandler {

    public UsageServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        logInfo(getClass().getSimpleName());
        bindEvents();
    }

    public synchronized void handle(CreateServiceRequest request) {
        if (!supports(request.getDescriptor())) {
            return;
        }
        try {
            checkPermission(request, TransferQuotaHandler.class);
            MaxTransfersServiceDescriptor descriptor = (MaxTransfersServiceDescriptor) request.getDescriptor();
            request.setService(new TransferQuotaHandler(request.getDomain(), descriptor.getValue(), descriptor.getResetPeriod(),
                    descriptor.getTransferredBytes(), descriptor.getNextResetTime()));
        } catch (PermissionException e) {
            request.setError(new PermissionDeniedResponse());
        } catch (Throwable e) {
            logger.log(Level.WARNING, e.toString(), e);
            request.setError(new ErrorResponse(e));
        }
    }

    public synchronized void handle(DescriptorRequest request) {
        if (!TransferQuotaHandler.class.equals(request.getService().getClass())) {
            return;
        }
        TransferQuotaHandler service = (TransferQuotaHandler) request.getService();
        MaxTransfersServiceDescriptor descriptor = new MaxTransfersServiceDescriptor();
        descriptor.setValue(service.getValue());
        descriptor.setResetPeriod(service.getResetPeriod());
        descriptor.setTransferredBytes(service.getTransferredBytes());
        descriptor.setNextResetTime(service.getNextResetTime());
        request.setDescriptor(descriptor);
    }

    public synchronized void handle(AccessEvent event) {
        denyIfMismatched(event, MaxTransfersServiceDescriptor.class, TransferQuotaHandler.class);
    }

    public synchronized void handle(ServiceBindEvent event) {
        event.addServiceType(TransferQuotaHandler.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(ServiceBindEvent.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        return MaxTransfersServiceDescriptor.class.equals(descriptor.getClass());
    }
}
